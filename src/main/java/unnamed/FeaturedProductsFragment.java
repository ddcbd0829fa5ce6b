/*
 * Shows promoted products in a staggered grid with pull-to-refresh and endless scrolling.
 * onCreateView calls initView, which builds the grid and attaches the refresh and load-more
 * handlers. onActivityCreated then calls initData, which sends the first request only when
 * arguments are present. All requests share the params map and the two callbacks: responses are
 * appended in onProductsLoaded, and errors either show the empty view or roll back pageNum. The
 * first request and the retry button call getFeatureProducts, while refresh and load-more call
 * getWaterFallProducts, all with the same URL key.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.FeaturedProductsResult;
import com.syritec.superdeals.object.Product;
import com.syritec.ui.widget.PagerSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeaturedProductsFragment extends ClipboardKeyFragment
{
    private View loadingView;
    private View emptyView;
    private PagerSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private FrameLayout rootLayout;
    private ProductGridAdapter adapter;
    /**
     * One map for all requests. Language, currency, page and promotion type are rewritten before
     * each refresh or load-more, so a locale change is picked up on the next request.
     */
    private HashMap<String, String> params = new HashMap<>();
    private List<Product> products = new ArrayList<>();
    /**
     * Next page to ask for, starting at 1. Load-more raises it before sending, and a failed later
     * page lowers it again.
     */
    private int pageNum = 1;
    /**
     * Read from the arguments in initData, and shown only when onHiddenChanged reveals the
     * fragment.
     */
    private String title;
    Response.Listener<FeaturedProductsResult> productsCallback = new Response.Listener<FeaturedProductsResult>()
    {
        @Override
        public void onResponse(FeaturedProductsResult result)
        {
            onProductsLoaded(result);
        }
    };
    /**
     * Errors change the views only while nothing is shown. After a later page fails, the grid and
     * any refresh spinner stay as they are, and the next load-more asks for that page again.
     */
    public Response.ErrorListener errorCallback = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            if (products.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
                // The hidden grid is made visible again only by the retry button.
                recyclerView.setVisibility(View.GONE);
            } else {
                pageNum--;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected when the up arrow is pressed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = new FrameLayout(getActivity());
        initView();
        return rootLayout;
    }

    private void initView() {
        // Clears the wrapper first, so calling this again rebuilds the view in place.
        rootLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_product_featured, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.featured_recycler_view);
        swipeRefreshLayout = (PagerSwipeRefreshLayout) view.findViewById(R.id.featured_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.blue, R.color.purple);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Span count by screen type: 2 gives 4 columns, 1 or 4 give 3, and any other value gives
        // 2.
        int screenType = SuperDealApp.getInstance().screenType;
        if (screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (screenType == 1){
            layoutManager.setSpanCount(3);
        } else if (screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
        adapter = new ProductGridAdapter(getActivity(), products);
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // This grid gets its own new view pool rather than one handed in from outside.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        // The view with id error_view serves as the empty view and holds the retry button.
        emptyView = view.findViewById(R.id.error_view);
        emptyView.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the grid at once and restarts from page 1, sending the other
                // params again with the current locale values.
                pageNum = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                params.put("language", LocalePrefs.getLanguage(getContext()));
                params.put("localCurrency", LocalePrefs.getCurrency(getContext()));
                params.put("pageNum", pageNum + "");
                params.put("promotionType", ApiUrls.getUrl("promotionType"));
                ProductApi.getInstance().getWaterFallProducts(ApiUrls.getUrl("listProductbyFeaturedList"), params, productsCallback, errorCallback);
                // Logs the page number, which is always "1" here.
                SuperDealApp.getInstance().trackEvent("promotion", "Refresh", pageNum + "");
            }
        });

        recyclerView.addOnScrollListener(new CompositeScrollListener(true, true, new EndlessScrollListener(swipeRefreshLayout) {
            @Override
            public void onLoadMore() {
                // Raised before the request: after page 1 this asks for page 2, and if that fails
                // the error callback sets it back to 1.
                pageNum ++;
                params.put("language", LocalePrefs.getLanguage(getContext()));
                params.put("localCurrency", LocalePrefs.getCurrency(getContext()));
                params.put("pageNum", pageNum + "");
                params.put("promotionType", ApiUrls.getUrl("promotionType"));
                ProductApi.getInstance().getWaterFallProducts(ApiUrls.getUrl("listProductbyFeaturedList"), params, productsCallback, errorCallback);
                SuperDealApp.getInstance().trackEvent("promotion", "NextPage", pageNum + "");

            }
        }));
        rootLayout.addView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads screenType again and applies it to the existing layout manager, so initView must
        // have run first.
        int screenType = SuperDealApp.getInstance().screenType;
        if (screenType == 2) {
            layoutManager.setSpanCount(4);
        } else if (screenType == 1){
            layoutManager.setSpanCount(3);
        } else if (screenType == 4) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData()
    {
        // Without arguments, no request is sent and the retry button gets no listener, so the grid
        // stays empty.
        if (getArguments() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            title = getArguments().getString("title");
            params.put("language", LocalePrefs.getLanguage(getContext()));
            params.put("localCurrency", LocalePrefs.getCurrency(getContext()));
            params.put("pageNum", pageNum + "");
            params.put("promotionType", ApiUrls.getUrl("promotionType"));
            ProductApi.getInstance().getFeatureProducts(ApiUrls.getUrl("listProductbyFeaturedList"), params, productsCallback, errorCallback);

            this.emptyView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the grid again, which onErrorResponse hid, then resends the current params.
                    recyclerView.setVisibility(View.VISIBLE);
                    ProductApi.getInstance().getFeatureProducts(ApiUrls.getUrl("listProductbyFeaturedList"), params, productsCallback, errorCallback);
                    SuperDealApp.getInstance().trackEvent("promotionPage", "refresh", "click");
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The up arrow enabled in initData acts as a back press.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A non-null result hides the empty view and appends the nested product list. A null result, or
     * one without a product list, shows the empty view only when no products are shown yet.
     */
    private void onProductsLoaded(FeaturedProductsResult result) {
        try {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Checks each level of the nested result before reading its products. An empty but
                // non-null list still hides the empty view and inserts nothing.
                if (result != null && result.result != null && result.result.result != null && result.result.result.products != null) {
                    emptyView.setVisibility(View.GONE);
                    products.addAll(result.result.result.products);
                    // The start index is the size after adding minus the count: 20 shown plus 20
                    // received gives start 20, count 20.
                    adapter.notifyItemRangeInserted(products.size() - result.result.result.products.size(), result.result.result.products.size());
                } else {
                    // The grid is not hidden here and pageNum is not rolled back, so a page with
                    // no product list still counts as loaded.
                    if (products.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception above, so the spinner and loading view do not stay on
            // for a response that arrived while the fragment was added.
            if (isAdded()) {
                swipeRefreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName()
    {
        return "page_promotion_frag";
    }

}
