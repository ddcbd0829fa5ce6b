/*
 * Shows a promotion's products in a staggered grid and pages them in from a product API.
 * initArguments sends the first request once the activity exists, pull-to-refresh starts over at
 * page 1, and the scroll listener asks for each next page. Every response reaches handleResult
 * through resultCallback, or errorCallback on failure. The products list is shared with the
 * adapter, so it is only cleared or appended to in place, and the adapter is notified after each
 * change. The params map is kept across requests, so a key put by one request stays for later ones
 * unless it is overwritten.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.ListProductsResult;
import com.syritec.superdeals.object.Product;
import com.syritec.ui.widget.PagerSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PromotionApiFragment extends ClipboardKeyFragment {
    private RecyclerView recyclerView;
    private FrameLayout rootLayout;
    private ProductGridAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private PagerSwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View emptyView;
    private String title;
    private String promotionId;
    /**
     * Query values rewritten before each request. promotionId is put only by initArguments, then
     * carried along by refresh and load-more, which put the page, a category and the currency but
     * not the promotion.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String apiUrl = ApiUrls.getUrl("promotionUrl");

    private List<Product> products = new ArrayList<>();
    /**
     * Last page requested; 1 is the first page.
     */
    private int page = 1;

    Response.Listener<ListProductsResult> resultCallback = new Response.Listener<ListProductsResult>() {
        @Override
        public void onResponse(ListProductsResult result) {
            handleResult(result);
        }
    };

    public Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors change the screen only while nothing is loaded. A failed later page leaves
            // the products already shown in place, and the next load-more asks for it again.
            if (products.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                page--;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootLayout = new FrameLayout(getActivity());

        initViews();

        return rootLayout;
    }

    private void initViews() {
        View view;
        rootLayout.removeAllViews();
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_timeline_gridview, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.timeline_recyclerview);
        refreshLayout = (PagerSwipeRefreshLayout) view.findViewById(R.id.timeline_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_swipe_refresh_scheme_0, R.color.color_swipe_refresh_scheme_1,
                R.color.color_swipe_refresh_scheme_2);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The column count follows the app's screenType: 2 gives four columns, 1 or 4 give three,
        // and any other value gives two. onConfigurationChanged repeats the same mapping.
        if (SuperDealApp.getInstance().screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (SuperDealApp.getInstance().screenType == 1) {
            layoutManager.setSpanCount(3);
        } else if(SuperDealApp.getInstance().screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
        // The adapter gets the same list object that handleResult appends to, which is why
        // products is never replaced.
        adapter = new ProductGridAdapter(getActivity(), products);
        loadingView = view.findViewById(R.id.timeline_loading_icon);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());

        emptyView = view.findViewById(R.id.empty_view_page);
        emptyView.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting over means the page goes back to 1 and the grid is emptied before the
                // request, so handleResult's append puts the new first page at index 0.
                page = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                if (ApiUrls.isValid(apiUrl)) {
                    params.put("page", page + "");
                    // A new categoryId is drawn at random for every request. getCategories() must
                    // not be empty, since nextInt(0) throws IllegalArgumentException.
                    int size = SuperDealApp.getInstance().getCategories().size();
                    params.put("categoryId",
                            SuperDealApp.getInstance().getCategories().get(new Random().nextInt(size)).categoryId);
                    params.put("localCurrency", LocalePrefs.getCurrency(getActivity()));
                } else {
                    params = null;
                }
                ProductApi.getInstance().getPromotionProducts(apiUrl, params, resultCallback, errorCallback);
                SuperDealApp.getInstance().trackEvent("promotion", "Refresh", page+"");
            }
        });
        recyclerView.addOnScrollListener(new CompositeScrollListener(true, true, new EndlessScrollListener(refreshLayout) {
            @Override
            public void onLoadMore() {
                // The page number advances before the request is sent. A failed request rolls it
                // back in errorCallback.
                page += 1;
                if (ApiUrls.isValid(apiUrl)) {
                    params.put("page", page + "");
                    int size = SuperDealApp.getInstance().getCategories().size();
                    params.put("categoryId",
                            SuperDealApp.getInstance().getCategories().get(new Random().nextInt(size)).categoryId);
                    params.put("localCurrency", LocalePrefs.getCurrency(getActivity()));
                } else {
                    params = null;
                }
                ProductApi.getInstance().getPromotionProducts(apiUrl, params, resultCallback, errorCallback);
                SuperDealApp.getInstance().trackEvent("promotion", "NextPage", page+"");
            }
        }));

        rootLayout.addView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (SuperDealApp.getInstance().screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (SuperDealApp.getInstance().screenType == 1) {
            layoutManager.setSpanCount(3);
        } else if(SuperDealApp.getInstance().screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The title comes from the arguments and is put back on the shared action bar each time
        // the fragment is shown again after being hidden.
        if(!hidden) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(title);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate because they need the activity's action
        // bar and the emptyView built in onCreateView.
        initArguments();
    }

    private void initArguments() {
        // Without arguments no request is sent and the empty view's button gets no listener, so
        // the grid stays on its loading view.
        if (getArguments() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            promotionId = getArguments().getString("promotionId");

            // When the "api" argument is not empty, it replaces the default promotion URL.
            // ApiUrls.isValid then decides whether query params are passed at all.
            if (!TextUtils.isEmpty(getArguments().getString("api"))) {
                apiUrl = getArguments().getString("api");
            }
            if (ApiUrls.isValid(apiUrl)) {
                // The first request uses page 1 and includes promotionId. It does not put
                // localCurrency, which the refresh and load-more paths add.
                params.put("page", page + "");
                int size = SuperDealApp.getInstance().getCategories().size();
                params.put("categoryId",
                        SuperDealApp.getInstance().getCategories().get(new Random().nextInt(size)).categoryId);
                params.put("promotionId", promotionId);
            } else {
                params = null;
            }

            title = getArguments().getString("title");
            ProductApi.getInstance().getPromotionProducts(apiUrl, params, resultCallback, errorCallback);

            emptyView.findViewById(R.id.empty_page_action_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry from the empty state shows the grid again and resends the request with
                    // the params as they stand, meaning the last page and category used.
                    // handleResult hides the empty view once a result arrives.
                    recyclerView.setVisibility(View.VISIBLE);
                    ProductApi.getInstance().getPromotionProducts(apiUrl, params, resultCallback, errorCallback);
                    SuperDealApp.getInstance().trackEvent("promotionPage", "refresh", "click");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void handleResult(ListProductsResult result) {
        try {
            // The response can arrive after the fragment has been detached, and returning here
            // keeps it from touching the views of a fragment that is no longer added.
            if(!isAdded()) return;
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);

            if (result != null && result.result != null) {
                emptyView.setVisibility(View.GONE);
                // New products are appended and only the inserted range is announced. For example,
                // with 20 products shown and 10 received, the size becomes 30, so the insert
                // starts at 30 - 10 = 20 with a count of 10.
                products.addAll(result.result.products);
                adapter.notifyItemRangeInserted(products.size() - result.result.products.size(), result.result.products.size());
            } else {
                // A null result leaves products already shown in place and shows the empty view
                // only when nothing has loaded yet.
                if (products.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The loading view and refresh spinner are cleared again here whether or not the block
            // above completed, so an exception while adding products does not leave them running.
            if(isAdded()) {
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        return "page_promotion_frag";
    }
}
