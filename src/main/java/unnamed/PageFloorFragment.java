/*
 * Shows one floor page, a staggered grid of floors loaded from a home-data style endpoint, with no
 * caching and no paging. loadData reads optional "api" and "title" arguments, builds the adapter
 * on the floors list and sends the first request. Pull-to-refresh and the error view's retry
 * button send the same request again. Every success goes to showData, which replaces the floors
 * and redraws the grid, and every failure goes to showError, which hides the grid behind the error
 * view. loadData needs the views made in onCreateView, so it runs from onActivityCreated.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.syritec.superdeals.object.HomeData;
import com.syritec.ui.widget.PagerSwipeRefreshLayout;
import com.syritec.ui.widget.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

public class PageFloorFragment extends ClipboardKeyFragment {
    private PagerSwipeRefreshLayout swipeRefresh;
    private RecyclerViewEmptySupport recyclerView;
    private PageFloorAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private List<HomeData.Floor> floors = new ArrayList<>();
    /**
     * Default endpoint, used unless the "api" argument holds a non-empty string.
     */
    private String apiUrl = ApiUrls.getUrl("homeApi");
    /**
     * Read from the "title" argument and shown only by loadData; onHiddenChanged later sets the
     * app name instead.
     */
    private String title;
    private FrameLayout rootLayout;
    private View loadingView;
    private View errorView;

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
     * The up arrow enabled in loadData arrives as android.R.id.home and is handled like the back
     * button; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void initViews() {
        rootLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Every view field is taken from this freshly inflated tree, so calling initViews again
        // rebinds all of them.
        View rootView = layoutInflater.inflate(R.layout.page_floor_frag, null);
        swipeRefresh = (PagerSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3);
        recyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.recyclerView);
        errorView = rootView.findViewById(R.id.errorLayout);
        errorView.setVisibility(View.GONE);
        loadingView = rootView.findViewById(R.id.loading_view);
        // The span count passed here is replaced by the screen-type mapping: type 2 gets 4
        // columns, types 1 and 4 get 3, and any other type gets 2.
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
     * Applies the same screen-type mapping to the existing layout manager without rebuilding the
     * views.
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
        floors.clear();
        // Without arguments the page keeps the default homeApi URL and shows no up arrow, and the
        // action bar keeps its current title.
        if (getArguments() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A missing or empty "api" string leaves apiUrl unchanged; a bundle that holds only a
            // title still loads the home endpoint.
            if (!TextUtils.isEmpty(getArguments().getString("api"))) {
                apiUrl = getArguments().getString("api");
            }
            title = getArguments().getString("title");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        adapter = new PageFloorAdapter(getActivity(), floors);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh, retry and the first load build identical listeners, so all three paths
                // end in showData or showError.
                HomeDataRequester.getInstance().getHomeData(apiUrl, new Response
                        .Listener<HomeData>() {
                    @Override
                    public void onResponse(HomeData result) {
                        showData(result, true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError();
                    }
                });
                SuperDealApp.getInstance().trackEvent("floorPage", "pullToRefresh", "click");
            }
        });
        errorView.findViewById(R.id.errorRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeDataRequester.getInstance().getHomeData(apiUrl, new Response
                        .Listener<HomeData>() {
                    @Override
                    public void onResponse(HomeData result) {
                        showData(result, true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError();
                    }
                });
                SuperDealApp.getInstance().trackEvent("floorPage", "refresh", "click");
            }
        });
        // The try catches only exceptions thrown while the request is being issued; network
        // failures arrive through showError instead.
        try {
            HomeDataRequester.getInstance().getHomeData(apiUrl, new Response
                    .Listener<HomeData>() {
                @Override
                public void onResponse(HomeData result) {
                    showData(result, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showError();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reverses showData's visibility settings by hiding the grid and loading view, showing the
     * retry layout and stopping the spinner; the next success makes the grid visible again.
     */
    public void showError() {
        try {
            swipeRefresh.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Registered before loadData creates and fills the adapter.
        recyclerView.setEmptyView(layoutInflater.inflate(R.layout.error_layout, null));
        loadData();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The title set here is the app name, not the "title" argument, so a floor page shown
        // again after being hidden displays the app name.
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
    }

    private void showData(HomeData data, boolean isOnTop) {
        try {
            if (isAdded()) {
                // Visibility is reset on every success because showError may have hidden the grid;
                // a reply with no floors still shows the error view next to an empty grid.
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // Every caller passes true, so each response replaces the floors rather than
                // adding to them.
                if (isOnTop) {
                    floors.clear();
                }
                if (data.floors == null || data.floors.isEmpty()) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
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
        return "page_floor_frag";
    }
}
