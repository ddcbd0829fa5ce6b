/*
 * Shows one category's products in a staggered grid and pages through a promotion product search.
 * newInstance puts the category id in the arguments and hands over the shared view pool.
 * onCreateView calls initView to build the grid inside a FrameLayout. onActivityCreated then calls
 * initData, which needs those views, to fill the request params, send the first search and attach
 * the refresh, load-more and retry handlers. Every request reuses one params map and the same two
 * callbacks: results are appended in onProductsLoaded, and failures show the error view.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CategoryProductFragment extends ClipboardKeyFragment
{
    private View loadingView;
    private View emptyView;
    private View errorView;
    private PagerSwipeRefreshLayout swipeRefreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    private FrameLayout rootLayout;
    private ProductGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * These are fields rather than view state, so the loaded products and page number outlive a
     * view rebuilt by initView, which wraps this same list in a new adapter.
     */
    private List<Product> products = new ArrayList<>();
    private int pageNo = 1;
    /**
     * Shared by every request. Only pageNo changes after initData, so refresh, load-more and retry
     * all send the same filters.
     */
    private HashMap<String, String> params = new HashMap<>();
    public Response.Listener<ListProductsResult> productsCallback = new Response.Listener<ListProductsResult>()
    {
        @Override
        public void onResponse(ListProductsResult data)
        {
            onProductsLoaded(data);
        }
    };
    /**
     * Does not roll back pageNo, so the retry button asks again for the page that failed. The grid
     * keeps whatever was already loaded.
     */
    public Response.ErrorListener errorCallback = new Response.ErrorListener()
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            errorView.setVisibility(View.VISIBLE);
        }
    };

    public CategoryProductFragment()
    {
    }
    private RecyclerView.RecycledViewPool recycledViewPool;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The pool goes through a setter rather than the Bundle. An instance created any other way has
     * a null pool, and initView then leaves the RecyclerView on its own pool.
     */
    static CategoryProductFragment newInstance(String categoryId, RecyclerView.RecycledViewPool recycledViewPool)
    {
        CategoryProductFragment frag = new CategoryProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        frag.setRecycledViewPool(recycledViewPool);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public void initView()
    {
        // Clears any earlier content, so the method can rebuild the view in place.
        rootLayout.removeAllViews();
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_product_container, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        // The empty and loading views start visible together, and onProductsLoaded hides both
        // after the first response.
        emptyView.setVisibility(View.VISIBLE);
        errorView = view.findViewById(R.id.error_view);
        errorView.setVisibility(View.GONE);
        swipeRefreshLayout = (PagerSwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.green, R.color.blue, R.color.purple);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (recycledViewPool != null)
            recyclerView.setRecycledViewPool(recycledViewPool);

        // Span count by screen type: 2 gives 4 columns, 1 or 4 give 3, and any other value gives
        // 2. onConfigurationChanged repeats this on the same layout manager.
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
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        rootLayout.addView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads screenType again, so the column count follows whatever value the app holds after
        // the change. layoutManager must already exist from initView.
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

    private void initData()
    {
        // Pull-to-refresh empties the list at once and restarts from page 1. The new results
        // arrive through productsCallback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                products.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                params.put("pageNo", pageNo + "");
                SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), params, productsCallback, errorCallback);
            }
        });

        params.put("fields", "totalResults,lotNum,packageType,imageUrl,volume,productId,discount,validTime,commissionRate,30daysCommission,originalPrice,productTitle,productUrl,salePrice,commission");
        params.put("keywords", "");
        String categoryId = getArguments().getString("categoryId");
        params.put("categoryId", categoryId);
        params.put("originalPriceFrom", "");
        params.put("originalPriceTo", "");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "20");

        // The sort order alternates by day of month. On the 14th, sort is empty; on the 15th, it
        // is sellerRateDown. The 31st and the following 1st are both odd, so both use
        // sellerRateDown.
        if (Calendar.getInstance().get(Calendar.DATE) % 2 == 0) {
            params.put("sort", "");
        } else {
            params.put("sort", "sellerRateDown");
        }

        params.put("startCreditScore", "");
        params.put("endCreditScore", "");
        params.put("pageNo", pageNo + "");

        SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), params, productsCallback, errorCallback);
        // Each load-more moves to the next page before it sends the request. After page 1, the
        // scroll listener asks for pageNo 2, and those results are appended.
        recyclerView.addOnScrollListener(new CompositeScrollListener(true, true, new EndlessScrollListener(swipeRefreshLayout) {
            @Override
            public void onLoadMore() {
                pageNo ++;
                params.put("pageNo", pageNo + "");
                SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), params, productsCallback, errorCallback);
            }
        }));

        errorView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), params, productsCallback, errorCallback);
            }
        });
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool)
    {
        this.recycledViewPool = recycledViewPool;
    }

    /**
     * Runs only while the fragment is added, since a response can arrive after it has left its
     * activity. Any response hides the loading, empty and error views, so an empty first page
     * leaves a blank grid. New rows are announced by range: 20 shown plus 20 received gives size
     * 40, start 20, count 20.
     */
    private void onProductsLoaded(ListProductsResult result) {
        try {
            if (isAdded()) {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (result != null && result.result != null) {
                    if (!result.result.products.isEmpty()) {
                        products.addAll(result.result.products);
                        adapter.notifyItemRangeInserted(products.size() - result.result.products.size(), result.result.products.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName()
    {
        return "page_category_view_sub_frag";
    }
}
