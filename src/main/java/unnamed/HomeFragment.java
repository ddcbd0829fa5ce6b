/*
 * Builds the home feed, a staggered grid of floors that is filled first from home data and then
 * extended with products from a paged waterfall API. loadData shows cached home JSON from
 * SharedPreferences when it is under ten minutes old and fetches it otherwise; homeDataCallback
 * stores fetched JSON with a timestamp, and both paths end in showData. Three seconds after
 * loadData, once the main queue is idle, the first waterfall page is requested, and scrolling near
 * the end requests each next page; featuredCallback turns every returned product into a one-item
 * floor. All waterfall requests share requestParams and pageNum, and loadData needs the views made
 * in onCreateView, so it runs from onActivityCreated.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.syritec.common.json.JsonMapper;
import com.syritec.net.event.SocketTimeoutEvent;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.AppUpdateResult;
import com.syritec.superdeals.object.FeaturedProductsResult;
import com.syritec.superdeals.object.HomeData;
import com.syritec.superdeals.object.Product;
import com.syritec.ui.widget.PagerSwipeRefreshLayout;
import com.syritec.ui.widget.RecyclerViewEmptySupport;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends ClipboardKeyFragment {
    private PagerSwipeRefreshLayout swipeRefresh;
    private RecyclerViewEmptySupport recyclerView;
    private HomeFeedAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * One list shared with the adapter; home floors and waterfall product floors sit in it
     * together, and showData with isOnTop clears both kinds.
     */
    private List<HomeData.Floor> floors = new ArrayList<>();
    /**
     * Collects every waterfall product received; featuredCallback is the only shown code that
     * writes to it.
     */
    private List<Product> products = new ArrayList<>();
    private FrameLayout rootLayout;
    private View loadingView;
    private View errorView;
    /**
     * Created with the fragment on the main thread, so the delayed waterfall request runs on the
     * main looper; onDestroy clears its pending posts.
     */
    private Handler handler = new Handler();
    /**
     * One map reused for every waterfall request; each put overwrites the earlier value, so
     * language and currency are read fresh for every page.
     */
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Keys for the cached home JSON and the time it was fetched; loadData reads both to choose
     * between the cache and the network.
     */
    public static String SP_HOME_DATA_KEY = "sp_home_data";
    public static String SP_LAST_HOME_DATA_TIME_KEY = "sp_last_home_data_time";
    /**
     * Sent as-is, then incremented, so the first waterfall request asks for page 1, the next for
     * 2, and so on. Home reloads do not reset it; a failed request steps it back.
     */
    private int pageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = new FrameLayout(getActivity());
        initViews();
        return rootLayout;
    }

    /**
     * Rebuilds the view tree from scratch inside rootLayout, so calling it again drops the old
     * views and points every view field at the new ones.
     */
    public void initViews() {
        rootLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.tab_layout, null);
        loadingView = rootView.findViewById(R.id.loading_view);
        swipeRefresh = (PagerSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);
        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerView);
        errorView = rootView.findViewById(R.id.errorLayout);
        errorView.setVisibility(View.GONE);
        // The span count passed here is replaced at once by the screen-type mapping below: type 2
        // gets 4 columns, types 1 and 4 get 3, and any other type gets 2.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        if (SuperDealApp.getInstance().screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (SuperDealApp.getInstance().screenType == 1) {
            layoutManager.setSpanCount(3);
        } else if (SuperDealApp.getInstance().screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        rootLayout.addView(rootView);
    }

    /**
     * Reapplies the screen-type-to-columns mapping from initViews to the existing layout manager
     * without rebuilding the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SuperDealApp.getInstance().screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (SuperDealApp.getInstance().screenType == 1) {
            layoutManager.setSpanCount(3);
        } else if (SuperDealApp.getInstance().screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
    }

    private void loadData() {
        // Starts from an empty feed; the adapter is created on this same list, so later additions
        // only need change notifications.
        floors.clear();

        adapter = new HomeFeedAdapter(getActivity(), floors);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through refreshCallback, which replaces the cached JSON but
                // not its timestamp, unlike the first load and the retry button.
                HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), refreshCallback, errorCallback);
                SuperDealApp.getInstance().trackEvent("homePage", "pullToRefresh", "click");
            }
        });
        errorView.findViewById(R.id.errorRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // errorCallback hides the grid, so retry shows it again before sending the
                // request; the error view itself stays until showData gets non-empty floors.
                recyclerView.setVisibility(View.VISIBLE);
                HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), homeDataCallback, errorCallback);
                SuperDealApp.getInstance().trackEvent("homePage", "refresh", "click");
            }
        });
        recyclerView.addOnScrollListener(new CompositeScrollListener(true, true, new EndlessScrollListener(swipeRefresh) {
            @Override
            public void onLoadMore() {
                super.onLoadMore();

                // Sends the current pageNum and advances it before any response arrives, so two
                // quick load-mores ask for consecutive pages.
                requestParams.put("language", LocalePrefs.getLanguage(getContext()));
                requestParams.put("localCurrency", LocalePrefs.getCurrency(getContext()));
                requestParams.put("pageNum", pageNum + "");
                requestParams.put("promotionType", ApiUrls.getUrl("promotionType"));
                ProductApi.getInstance().getWaterFallProducts(ApiUrls.getUrl("waterFallApi"), requestParams, featuredCallback, timeoutCallback);
                pageNum++;
            }
        }));

        // The first waterfall page waits three seconds and then for the main message queue to have
        // nothing pending before it is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        requestParams.put("language", LocalePrefs.getLanguage(getContext()));
                        requestParams.put("localCurrency", LocalePrefs.getCurrency(getContext()));
                        requestParams.put("pageNum", pageNum + "");
                        requestParams.put("promotionType", ApiUrls.getUrl("promotionType"));
                        ProductApi.getInstance().getWaterFallProducts(ApiUrls.getUrl("waterFallApi"), requestParams, featuredCallback, timeoutCallback);
                        pageNum++;
                        // Returning false removes the idle handler after this single run, so each
                        // loadData requests the first page only once.
                        return false;
                    }
                });

            }
        }, 3000);

        try {
            // init data
            String data = SharedPreferenceUtils.getStringSharedPreferences(getActivity(), SP_HOME_DATA_KEY, "");
            long lastTime = SharedPreferenceUtils.getLongSharedPreferences(SuperDealApp.getInstance(), SP_LAST_HOME_DATA_TIME_KEY, 0);

            // A missing JSON string or a zero timestamp both mean there is no usable cache, so the
            // home data is fetched.
            if (TextUtils.isEmpty(data) || lastTime == 0) {
                HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), homeDataCallback, errorCallback);
            } else if (System.currentTimeMillis() - lastTime > 600000L) {
                // A cache older than 600000 ms (ten minutes) is fetched again: data saved 11
                // minutes ago (660000 ms) is refetched, while data saved 5 minutes ago (300000 ms)
                // is shown from the cache.
                HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), homeDataCallback, errorCallback);
            } else {
                // No callback runs on this path, so the loading view has to be hidden here
                // directly.
                showData(JsonMapper.json2pojo(data, HomeData.class), true);
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cached JSON that no longer parses is fetched again, as if there were none.
            HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), homeDataCallback, errorCallback);
        }

        // The update check runs on every loadData, cached or not; a null result is ignored, and no
        // error listener is given.
        HomeDataRequester.getInstance().checkForUpdate(new Response.Listener<AppUpdateResult>() {
            @Override
            public void onResponse(AppUpdateResult result) {
                if (result != null) {
                    UpdateChecker.checkUpdate(getActivity(), result.updateInfo);
                }
            }
        }, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Registered before loadData, which creates the adapter and may fill it from the cache
        // within the same call.
        recyclerView.setEmptyView(layoutInflater.inflate(R.layout.waterfall_error_layout, null));
        loadData();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        super.onHiddenChanged(hidden);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts, including the three-second waterfall runnable if it has not run
        // yet; an idle handler that runnable already registered is not removed.
        handler.removeCallbacksAndMessages(null);
    }

    public Response.Listener<HomeData> homeDataCallback = new Response
            .Listener<HomeData>() {
        @Override
        public void onResponse(HomeData result) {
            try {
                loadingView.setVisibility(View.GONE);

                // Storing the JSON together with the current time restarts the ten-minute window
                // checked in loadData; if serialization throws, the data is still shown below.
                String data = JsonMapper.pojo2json(result);

                SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), SP_HOME_DATA_KEY, data);
                SharedPreferenceUtils.setLongSharedPreferences(SuperDealApp.getInstance(), SP_LAST_HOME_DATA_TIME_KEY, System.currentTimeMillis());
            } catch (IOException e) {
                e.printStackTrace();
            }

            showData(result, true);
        }
    };

    public Response.Listener<FeaturedProductsResult> featuredCallback = new Response
            .Listener<FeaturedProductsResult>() {
        @Override
        public void onResponse(FeaturedProductsResult result) {
            try {
                // A response can arrive after the fragment has left its activity; isAdded keeps
                // the view calls from running then.
                if (isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    // A null result, a null inner result or an empty product list adds nothing,
                    // and the finally block still stops the refresh spinner.
                    if (result == null || result.result == null || result.result.result.products.isEmpty()) {
                    } else {
                        products.addAll(result.result.result.products);
                        for (Product product : result.result.result.products) {
                            // Each product becomes its own floor of view type "p_w" with one
                            // native detail: sale price as title, discount as subtitle, plus image
                            // and deals URL, so the feed adapter draws it like any home floor.
                            HomeData.Floor floor = new HomeData.Floor();
                            floor.viewType = "p_w";
                            floor.floorDetails = new ArrayList<>();
                            HomeData.FloorDetail detail = new HomeData.FloorDetail();
                            detail.actionType = "native";
                            detail.title = product.salePrice;
                            detail.subTitle = product.discount;
                            detail.imageUrl = product.getImageUrl();
                            detail.targetUrl = product.getSuperDealsUrl();
                            floor.floorDetails.add(detail);
                            floors.add(floor);
                            // One insertion is reported per product at the new last index: with 12
                            // floors already present, three products are inserted at 12, 13 and
                            // 14.
                            adapter.notifyItemInserted(floors.size() - 1);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (isAdded()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };

    public Response.Listener<HomeData> refreshCallback = new Response
            .Listener<HomeData>() {
        @Override
        public void onResponse(HomeData result) {
            try {
                // Only the JSON is replaced; the saved time keeps the value from the last
                // homeDataCallback, so a feed refreshed by pulling still counts as expired ten
                // minutes after that earlier fetch.
                String data = JsonMapper.pojo2json(result);
                SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), SP_HOME_DATA_KEY, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            showData(result, true);
        }
    };

    public Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Any home data failure clears the loading and refresh indicators, hides the grid and
            // shows the error view with its retry button.
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            LogHelper.logFormatted(error.toString());
        }
    };

    public Response.ErrorListener timeoutCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            EventBus.getDefault().post(new SocketTimeoutEvent(ApiUrls.getUrl("homeApi")));
            // The failed page is asked for again by the next load-more.
            pageNum--;
        }
    };

    /**
     * Every call here passes isOnTop true, so the home floors replace the whole feed, waterfall
     * floors included, and the grid is redrawn; an empty but successful reply shows the error view
     * so retry is offered.
     */
    private void showData(HomeData data, boolean isOnTop) {
        try {
            if (isAdded()) {
                swipeRefresh.setRefreshing(false);
                if (isOnTop) {
                    floors.clear();
                }
                if (data.floors != null && !data.floors.isEmpty()) {
                    errorView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (data.floors != null) {
                    floors.addAll(data.floors);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "page_home_frag";
    }
}
