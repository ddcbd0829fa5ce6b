/*
 * Shows paged product search results for a keyword, with a filter dialog, sort choices and two
 * list layouts. Each new search (the launch intent, the editor's search action, the search button,
 * the toolbar SearchView, a new ACTION_SEARCH intent or the filter dialog) writes its inputs into
 * the static queryParams map, starts from page 1 with an empty products list, and calls
 * SearchApi.productSearch with resultListener and noMoreListener. Later pages come from pulling at
 * the list end or from the adapters' near-end callbacks, and both paths increment pageNo before
 * requesting. Every response and every error ends in onProductsLoaded, which appends to the one
 * products list that both adapters wrap and refreshes them.
 */
package com.syritec.superdeals;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.common.android.AndroidUtils;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.ListProductsResult;
import com.syritec.superdeals.object.Product;
import com.syritec.ui.listener.ObservableScrollType;
import com.syritec.ui.listener.ObservableScrollViewOnScrollListener;
import com.syritec.ui.widget.Button;
import com.syritec.ui.widget.ButtonRectangle;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ProductListAdapter;
import unnamed.ProductAdapter;
import unnamed.ApiUrls;
import unnamed.CategoryCache;
import unnamed.SearchApi;

/**
 * View references and paging live in instance fields, while the query map and the sort tables are
 * static, so query settings outlive a single instance of this activity and are shared by all of
 * them.
 */
public class SearchActivity extends BasicActivity {

    private ObservableScrollViewOnScrollListener scrollListener;
    private LinearLayout headerView;
    private EditText searchEditText;
    private Button searchButton;
    private Button filterButton;
    private Toolbar toolbar;
    private View loadingView;
    private LinearLayout bottomBar;
    /**
     * Pins bottomBar to the bottom edge across the full width when it is added with addContentView
     * at the end of onCreate.
     */
    private FrameLayout.LayoutParams bottomParams;
    private MenuItem switchMenuItem;
    private MenuItem searchMenuItem;
    private SearchView searchView;

    /**
     * Holds only the keyword from the launching intent; later searches change the "keywords" entry
     * of queryParams, not this field.
     */
    private String query;
    /**
     * Static, so one map serves every instance and keeps its entries after the activity is gone;
     * onCreate overwrites each key it uses, and every request sends the whole map.
     */
    private static HashMap<String, String> queryParams = new HashMap<String, String>();
    private ProductAdapter smallAdapter;
    private ProductListAdapter bigAdapter;
    private PullToRefreshListView pullToRefreshList;
    /**
     * One-based number of the page last requested, mirrored as a string in queryParams under
     * "pageNo"; next-page loads increment it first, and each new search sets it back to 1.
     */
    private int pageNo = 1;

    /**
     * Maps each sort label shown to the user to the value sent as "sort"; "Best Match" maps to an
     * empty value, the same value onCreate stores at launch.
     */
    private static HashMap<String, String> sortOptions = new HashMap<String, String>();
    /**
     * Fixes the display order of the sort spinner, which HashMap iteration cannot give; each label
     * must also be a key of sortOptions, because applying the filter looks the selected label up
     * there.
     */
    private static String[] sortLabels;

    static {
        sortOptions.put("Best Match", "");
        sortOptions.put("Price Low To High", "orignalPriceUp");
        sortOptions.put("Price High To Low", "orignalPriceDown");
        sortOptions.put("Rate High To Low", "sellerRateDown");
        sortOptions.put("Order High To Low", "commissionRateDown");
        sortLabels = new String[]{"Best Match", "Price Low To High", "Price High To Low",
                "Rate High To Low", "Order High To Low"};
    }

    /**
     * The same list instance is handed to both adapters, so appending or clearing here changes
     * whichever adapter is attached; it is cleared before each new search and appended to once per
     * loaded page.
     */
    private List<Product> products = new ArrayList<>();
    //true for big layout
    private boolean isBigLayout = false;


    /**
     * Created on the thread that builds the activity, so its callback runs on the UI thread and
     * may touch views; onProductsLoaded posts to it with a 3000 ms delay after every load.
     */
    private Handler showBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows the bar only while it is hidden, so several delayed messages from quick
            // successive loads have no further effect.
            if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView; it enables the title-bar spinner that
        // onProductsLoaded turns off with setProgressBarIndeterminateVisibility(false).
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshList);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchButton = (Button) findViewById(R.id.searchBtn);
        searchButton.setRippleSpeed(20);
        filterButton = (ButtonRectangle) findViewById(R.id.filterBtn);
        filterButton.setRippleSpeed(20);
        headerView = (LinearLayout) findViewById(R.id.header_view);
        // Raises the header above its siblings in the shared parent so the list draws beneath it.
        headerView.bringToFront();
        // Only a pull at the bottom of the list triggers onRefresh, which makes this gesture a
        // "load more" rather than a reload.
        PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_END;
        pullToRefreshList.setMode(mode);
        // Proxies for both the start and the end loading layouts get the same load-more labels.
        pullToRefreshList.getLoadingLayoutProxy(true, true).setPullLabel(getString(R.string.ptr_pull_to_load_more));
        pullToRefreshList.getLoadingLayoutProxy(true, true).setReleaseLabel(getString(R.string.ptr_release_to_load_more));
        pullToRefreshList.getLoadingLayoutProxy(true, true).setRefreshingLabel(getString(R.string.ptr_loading));
        loadingView = findViewById(R.id.viewLoading);
        // Stays visible until the first response or error reaches onProductsLoaded, which hides
        // it.
        loadingView.setVisibility(View.VISIBLE);


        // Pulling at the end requests the next page of the current search.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after page 1 has loaded a pull sets pageNo to 2 and "pageNo" to "2"
                // while every other key keeps its value, so the server returns the second page of
                // the same query.
                pageNo = pageNo + 1;
                queryParams.put("pageNo", "" + pageNo);
                SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), queryParams, resultListener, noMoreListener);
                SuperDealApp.getInstance().trackEvent("search", "NextPage", "" + pageNo);
            }
        });




        // Builds a fresh dialog on every tap, pre-filled from queryParams so it shows the filters
        // now in effect.
        filterButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                    /*
                                                inflate a layout, set default values to dialog
                                                 */
                                                View filterView = getLayoutInflater().inflate(R.layout.filter_layout, null);
                                                // Spinner entries come from
                                                // CategoryCache.categoryNames, while
                                                // CategoryCache.categoryIds maps each name to the id
                                                // sent to the server.
                                                final Spinner categorySpinner = (Spinner) filterView.findViewById(R.id.filter_category_options);
                                                ArrayAdapter categoryAdapter = new ArrayAdapter<String>(
                                                        SearchActivity.this,
                                                        android.R.layout.simple_spinner_item,
                                                        CategoryCache.categoryNames);
                                                categorySpinner.setAdapter(categoryAdapter);
                                                categoryAdapter
                                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                final Spinner sortSpinner = (Spinner) filterView.findViewById(R.id.filter_sort_options);
                                                ArrayAdapter sortAdapter = new ArrayAdapter<String>(
                                                        SearchActivity.this,
                                                        android.R.layout.simple_spinner_item,
                                                        sortLabels);
                                                sortSpinner.setAdapter(sortAdapter);
                                                sortAdapter
                                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                final EditText priceFromEdit = (EditText) filterView.findViewById(R.id.filter_price_from);
                                                final EditText priceToEdit = (EditText) filterView.findViewById(R.id.filter_price_to);

                                                // Empty or missing price bounds leave the fields
                                                // blank rather than filling them with an empty
                                                // string.
                                                if (!TextUtils.isEmpty(queryParams.get("originalPriceFrom"))) {
                                                    priceFromEdit.setText(queryParams
                                                            .get("originalPriceFrom"));
                                                }
                                                if (!TextUtils.isEmpty(queryParams.get("originalPriceTo"))) {
                                                    priceToEdit.setText(queryParams
                                                            .get("originalPriceTo"));
                                                }
                                                // Reverse lookup: the stored id is matched against
                                                // categoryIds values to find its name, then that
                                                // name's index in categoryNames is selected.
                                                if (!TextUtils.isEmpty(queryParams.get("categoryId"))) {
                                                    String defaultCategory = "";
                                                    for (String key : CategoryCache.categoryIds
                                                            .keySet()) {
                                                        if (CategoryCache.categoryIds.get(key)
                                                                .equals(queryParams
                                                                        .get("categoryId"))) {
                                                            defaultCategory = key;
                                                            break;
                                                        }
                                                    }
                                                    // The loop does not break, so the last equal name
                                                    // wins; if no name matched, defaultCategory stays
                                                    // empty and the spinner keeps its first entry.
                                                    for (int i = 0; i < CategoryCache.categoryNames.length; i++) {
                                                        if (CategoryCache.categoryNames[i]
                                                                .equals(defaultCategory)) {
                                                            categorySpinner.setSelection(i);
                                                        }
                                                    }
                                                }
                                                // Example: with "sort" set to "orignalPriceDown",
                                                // the label found is "Price High To Low", which sits
                                                // at index 2 of sortLabels, so setSelection(2) is
                                                // called; an empty sort skips this block and the
                                                // spinner stays on "Best Match" at index 0.
                                                if (!TextUtils.isEmpty(queryParams.get("sort"))) {
                                                    String defaultSort = "";
                                                    for (String key : sortOptions.keySet()) {
                                                        if (sortOptions.get(key).equals(
                                                                queryParams.get("sort"))) {
                                                            defaultSort = key;
                                                            break;
                                                        }
                                                    }
                                                    for (int i = 0; i < sortLabels.length; i++) {
                                                        if (sortLabels[i].equals(defaultSort)) {
                                                            sortSpinner.setSelection(i);
                                                        }
                                                    }
                                                }
                                                    /*
                                                show dialog
                                                 */
                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        SearchActivity.this);
                                                // The dialog's fields are read only when Apply is
                                                // pressed; until then queryParams keeps its old
                                                // values.
                                                builder.setView(filterView);
                                                builder.setTitle(R.string.btn_filter);
                                                builder.setPositiveButton(R.string.btn_apply,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Dismissing and hiding the keyboard are wrapped so
                                                                // that an exception there is only printed and the
                                                                // filter is still applied below.
                                                                try {
                                                                    dialog.dismiss();
                                                                    AndroidUtils.hideKeyboard(SearchActivity.this, priceFromEdit, true);
                                                                    AndroidUtils.hideKeyboard(SearchActivity.this, priceToEdit, true);

                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                                // The selected name is turned back into an id; a
                                                                // name missing from categoryIds stores null under
                                                                // "categoryId".
                                                                queryParams
                                                                        .put("categoryId",
                                                                                CategoryCache.categoryIds
                                                                                        .get(categorySpinner
                                                                                                .getSelectedItem()
                                                                                                .toString()));
                                                                // The label is mapped through sortOptions, so "Best
                                                                // Match" sends an empty sort value.
                                                                queryParams
                                                                        .put("sort",
                                                                                sortOptions
                                                                                        .get(sortSpinner
                                                                                                .getSelectedItem()
                                                                                                .toString()));
                                                                // Price bounds are stored as typed, with no number
                                                                // check, and an empty field stores an empty string.
                                                                queryParams
                                                                        .put("originalPriceFrom",
                                                                                priceFromEdit
                                                                                        .getText()
                                                                                        .toString());
                                                                queryParams
                                                                        .put("originalPriceTo",
                                                                                priceToEdit
                                                                                        .getText()
                                                                                        .toString());
                                                                // A changed filter is a new search, so paging
                                                                // restarts at page 1 and the old products are
                                                                // dropped before the request.
                                                                pageNo = 1;
                                                                queryParams.put("pageNo", "1");

                                                                products.clear();
                                                                loadingView.setVisibility(View.VISIBLE);
                                                                SearchApi
                                                                        .getInstance()
                                                                        .productSearch(
                                                                                ApiUrls.getUrl("listPromotionProductApi"),
                                                                                queryParams,
                                                                                resultListener, noMoreListener);
                                                                SuperDealApp.getInstance().trackEvent(
                                                                        "search", "filter",
                                                                        "apply");
                                                            }
                                                        });
                                                // Cancel only records the event; queryParams and the
                                                // list are left as they were.
                                                builder.setNegativeButton(R.string.btn_cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                SuperDealApp.getInstance().trackEvent(
                                                                        "search", "filter",
                                                                        "cancel");
                                                            }
                                                        });
                                                builder.show();
                                                // Records that the dialog was shown, separately from
                                                // the apply and cancel events recorded in the button
                                                // handlers.
                                                SuperDealApp.getInstance().trackEvent(
                                                        "search", "filter", "pop");
                                            }
                                        });

        // Set on the inner ListView of the pull-to-refresh wrapper, with headerView as the view
        // tied to the scroll listener.
        scrollListener = new ObservableScrollViewOnScrollListener(this, ObservableScrollType.HEADER, headerView, null);
        pullToRefreshList.getRefreshableView().setOnScrollListener(scrollListener);


        // The keyword arrives as the SearchManager.QUERY extra of the launching intent and also
        // fills the field and the toolbar title.
        query = getIntent().getStringExtra(SearchManager.QUERY);
        SuperDealApp.getInstance().trackEvent("search", "from",
                "editText");
        searchEditText.setText(query);
        getSupportActionBar().setTitle(query + " Results");
        // Lists the product fields requested from the search API in every call.
        queryParams
                .put("fields",
                        "totalResults,lotNum,packageType,imageUrl,volume,productId,discount,validTime,originalPrice,productTitle,productUrl,salePrice,commission");
        // Each key sent is set explicitly here because the static map may still hold values from
        // an earlier instance.
        queryParams.put("keywords", query);
        queryParams.put("categoryId", "");
        queryParams.put("originalPriceFrom", "");
        queryParams.put("originalPriceTo", "");
        queryParams.put("pageNo", "" + pageNo);
        // Twenty products per page; each loaded page adds up to this many items to products.
        queryParams.put("pageSize", "20");
        queryParams.put("sort", "");
        queryParams.put("startCreditScore", "");
        queryParams.put("endCreditScore", "");


        // Both adapters wrap the same products list, so switching layouts needs no copy or new
        // request.
        smallAdapter = new ProductAdapter(this, products);
        bigAdapter = new ProductListAdapter(this, products);

        // Both adapters' near-end callbacks go through loadNextPageWhenIdle, which allows only one
        // queued page load at a time.
        smallAdapter.setListener(new ProductAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPageWhenIdle();
            }
        });

        bigAdapter.setListener(new ProductListAdapter.OnNearEndListener() {
            @Override
            public void onNearEnd() {
                loadNextPageWhenIdle();
            }
        });


        //detect previous layout
        isBigLayout = SharedPreferenceUtils.getBooleanSharedPreferences(this, "isBig", false);
        // The "isBig" preference is written by the switch action in onOptionsItemSelected; when it
        // is absent the small layout is used.
        if (isBigLayout) {
            pullToRefreshList.setAdapter(bigAdapter);
        } else {
            pullToRefreshList.setAdapter(smallAdapter);
        }


        // First request for the launch keyword; its result or error hides loadingView in
        // onProductsLoaded.
        SearchApi.getInstance().productSearch(
                ApiUrls.getUrl("listPromotionProductApi"), queryParams,
                resultListener, noMoreListener);

        // Runs a new search when the keyboard's search action is pressed in the header field.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is handled; any other action, and an empty field after
                // its toast, returns false so the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        Toast.makeText(SearchActivity.this,
                                R.string.tst_keywords_not_empty, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        AndroidUtils.hideIME(SearchActivity.this, true);
                        // A new keyword clears the price range and category but keeps the current
                        // "sort" and credit-score values.
                        queryParams
                                .put("keywords", searchEditText.getText().toString());
                        getSupportActionBar().setTitle(searchEditText.getText().toString() + " Results");
                        pageNo = 1;
                        queryParams.put("pageNo", "1");
                        queryParams.put("originalPriceFrom", "");
                        queryParams.put("originalPriceTo", "");
                        queryParams.put("categoryId", "");

                        SuperDealApp.getInstance().trackEvent("dataAnalytics",
                                "searchKeyWords", searchEditText.getText().toString());
                        // Appends the keyword to a comma-joined history in preferences, with a
                        // comma before each entry; for example, an empty history becomes ",shoes",
                        // and then ",shoes,bags".
                        SharedPreferenceUtils
                                .setStringSharedPreferences(
                                        getApplicationContext(),
                                        "searchKeywords",
                                        SharedPreferenceUtils
                                                .getStringSharedPreferences(
                                                        getApplicationContext(),
                                                        "searchKeywords", "")
                                                + "," + searchEditText.getText().toString());

                        // The list is cleared before the request so the response for page 1
                        // replaces the old results instead of adding to them.
                        products.clear();
                        loadingView.setVisibility(View.VISIBLE);
                        SearchApi.getInstance().productSearch(
                                ApiUrls.getUrl("listPromotionProductApi"),
                                queryParams, resultListener, noMoreListener);

                        SuperDealApp.getInstance().trackEvent("search", "editAction",
                                "SearchKey");
                        // Returning true marks the search action as consumed.
                        return true;
                    }
                }
                return false;
            }
        });
        // Tapping the search button performs the same reset, history and request steps as the
        // editor's search action.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.hideIME(SearchActivity.this, true);
                queryParams.put("keywords", searchEditText
                        .getText().toString());
                getSupportActionBar().setTitle(searchEditText.getText().toString() + " Results");
                pageNo = 1;
                queryParams.put("pageNo", "1");
                queryParams.put("originalPriceFrom", "");
                queryParams.put("originalPriceTo", "");
                queryParams.put("categoryId", "");

                SuperDealApp.getInstance().trackEvent("dataAnalytics",
                        "searchKeyWords", searchEditText.getText().toString());
                SharedPreferenceUtils
                        .setStringSharedPreferences(
                                getApplicationContext(),
                                "searchKeywords",
                                SharedPreferenceUtils
                                        .getStringSharedPreferences(
                                                getApplicationContext(),
                                                "searchKeywords", "")
                                        + "," + searchEditText.getText().toString());

                products.clear();
                SearchApi.getInstance().productSearch(
                        ApiUrls.getUrl("listPromotionProductApi"),
                        queryParams, resultListener, noMoreListener);

                SuperDealApp.getInstance().trackEvent("search", "editAction",
                        "SearchBtn");
            }

        });

        //bottom bar
        bottomBar = new LinearLayout(this);
        // Adds an empty horizontal bar on top of the existing content, anchored at the bottom;
        // showBarHandler makes it visible later.
        bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.addContentView(bottomBar, bottomParams);
    }


    /**
     * These lifecycle hooks only forward to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Common end of every request, whether it succeeded or failed: stop the loading indicators,
     * allow the next idle load, then append results or show the empty state.
     */
    private void onProductsLoaded(ListProductsResult result) {
        // Ends the pull-to-load-more animation on both the data and the empty paths.
        pullToRefreshList.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
        // Clears the flag set in loadNextPageWhenIdle so the next near-end callback can queue
        // another page load.
        idleLoadPending = false;
        try {
            // A null result arrives from noMoreListener on any error; a response without an inner
            // result goes the same way.
            if (result != null && result.result != null) {

                // Appends rather than replaces, so later pages grow the list; a null products list
                // makes addAll throw, which the catch below handles.
                products.addAll(result.result.products);

            } else {
                // ListView shows this view only while its adapter is empty, so after earlier pages
                // have loaded only the toast is seen.
                LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
                pullToRefreshList.getRefreshableView().setEmptyView(inflater.inflate(R.layout.empty_view, null));
                Toast.makeText(SearchActivity.this,
                        R.string.tst_no_more_result, Toast.LENGTH_SHORT)
                        .show();
            }
            setProgressBarIndeterminateVisibility(false);
            // Reveals the bottom bar three seconds after each load, whether the load succeeded or
            // not.
            showBarHandler.sendEmptyMessageDelayed(1, 3000);
            // Both adapters are notified because either may be the one currently attached to the
            // list.
            smallAdapter.notifyDataSetChanged();
            bigAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            // On an exception the load still counts as finished: the bar is scheduled, an error
            // toast is shown and the message is reported through trackDimension.
            showBarHandler.sendEmptyMessageDelayed(1, 3000);
            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            setProgressBarIndeterminateVisibility(false);
            e.printStackTrace();
            SuperDealApp.trackDimension("do search exception:" + e.getMessage(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up button behaves like the back key.
                super.onBackPressed();
                return true;
            case R.id.action_share:
                // Shares a fixed message with a store link built from this app's package name.
                AndroidUtils.share(this, getString(R.string.app_name), "I found a very useful application, come to experience it! download url is: https://play.google.com/store/apps/details?id=" + getPackageName());
                return true;
            case R.id.action_switch:
                // Toggles between the two adapters and saves the choice under "isBig" so the next
                // launch uses the same layout.
                if (isBigLayout) {
                    //to small layout
                    isBigLayout = false;
                    SharedPreferenceUtils.setBooleanSharedPreferences(this, "isBig", false);
                    switchMenuItem.setTitle("To Large");
                    switchMenuItem.setIcon(R.drawable.ic_crop_din_white_24dp);
                    // Attaching the other adapter reuses the already loaded products, so no new
                    // request is made.
                    pullToRefreshList.setAdapter(smallAdapter);
                    smallAdapter.notifyDataSetChanged();
                    SuperDealApp.getInstance().trackEvent("search", "switch",
                            "UseSmall");
                } else {
                    //to big layout
                    isBigLayout = true;
                    SharedPreferenceUtils.setBooleanSharedPreferences(this, "isBig", true);
                    switchMenuItem.setTitle("To List");
                    switchMenuItem.setIcon(R.drawable.ic_format_list_bulleted_white_24dp);
                    pullToRefreshList.setAdapter(bigAdapter);
                    bigAdapter.notifyDataSetChanged();
                    SuperDealApp.getInstance().trackEvent("search", "switch",
                            "UseLarge");
                }
                return true;
        }
        // Other items fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity

        switchMenuItem = menu.findItem(R.id.action_switch);
        // The icon reflects the current layout; the title is only changed later, when the item is
        // toggled.
        if (isBigLayout) {
            switchMenuItem.setIcon(R.drawable.ic_format_list_bulleted_white_24dp);

        } else {
            switchMenuItem.setIcon(R.drawable.ic_crop_din_white_24dp);
        }

        searchMenuItem = menu.findItem(R.id.action_search);
        // The SearchView comes from the menu item's action view through the support-library
        // helper.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setIconifiedByDefault(false);
        searchView.setEnabled(true);
        // Clearing focus keeps the expanded SearchView from taking focus as soon as the menu
        // appears.
        searchView.clearFocus();
        searchView.setQueryHint("Search products");
        // Submitting in the toolbar SearchView resets and runs a search the same way as the header
        // field does.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AndroidUtils.hideIME(SearchActivity.this, true);
                queryParams.put("keywords", query);
                pageNo = 1;
                queryParams.put("pageNo", "1");
                queryParams.put("originalPriceFrom", "");
                queryParams.put("originalPriceTo", "");
                queryParams.put("categoryId", "");

                SuperDealApp.getInstance().trackEvent("dataAnalytics",
                        "searchKeyWords", query);
                SharedPreferenceUtils
                        .setStringSharedPreferences(
                                getApplicationContext(),
                                "searchKeywords",
                                SharedPreferenceUtils
                                        .getStringSharedPreferences(
                                                getApplicationContext(),
                                                "searchKeywords", "")
                                        + "," + query);

                products.clear();
                loadingView.setVisibility(View.VISIBLE);
                SearchApi.getInstance().productSearch(
                        ApiUrls.getUrl("listPromotionProductApi"),
                        queryParams, resultListener, noMoreListener);
                // Returning true tells SearchView the submit is handled, so it does not launch its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default behavior, with no live
                // search.
                return false;
            }
        });
        // Links the SearchView to this activity's searchable configuration obtained from
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_SEARCH intents start a search; the local query shadows the field and leaves
        // it and the header text as they were.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            AndroidUtils.hideIME(SearchActivity.this, true);
            queryParams.put("keywords", query);
            getSupportActionBar().setTitle(query + " Results");
            pageNo = 1;
            queryParams.put("pageNo", "1");
            queryParams.put("originalPriceFrom", "");
            queryParams.put("originalPriceTo", "");
            queryParams.put("categoryId", "");

            SuperDealApp.getInstance().trackEvent("dataAnalytics",
                    "searchKeyWords", query);
            SharedPreferenceUtils
                    .setStringSharedPreferences(
                            getApplicationContext(),
                            "searchKeywords",
                            SharedPreferenceUtils
                                    .getStringSharedPreferences(
                                            getApplicationContext(),
                                            "searchKeywords", "")
                                    + "," + query);

            // As with the other searches, the list is emptied and the loading view shown before
            // page 1 is requested.
            products.clear();
            loadingView.setVisibility(View.VISIBLE);
            SearchApi.getInstance().productSearch(
                    ApiUrls.getUrl("listPromotionProductApi"),
                    queryParams, resultListener, noMoreListener);

        }
    }

    /**
     * True from the moment an idle load is queued until onProductsLoaded runs for it; this keeps
     * repeated near-end callbacks from queueing several page loads.
     */
    private boolean idleLoadPending = false;

    /**
     * Defers the next-page request until the calling thread's message queue is idle, so a burst of
     * near-end callbacks while scrolling leads to one request; for example, three calls before any
     * response add a single IdleLoader.
     */
    public void loadNextPageWhenIdle() {
        if (!idleLoadPending) {
            idleLoadPending = true;
            // Looper.myQueue returns the queue of the calling thread, so the idle handler runs on
            // the same thread as the adapters' callbacks.
            MessageQueue queue = Looper.myQueue();
            queue.addIdleHandler(new IdleLoader());
        }

    }

    /**
     * Runs once when the queue goes idle and requests the next page with the current queryParams.
     */
    class IdleLoader implements MessageQueue.IdleHandler {
        @Override
        public boolean queueIdle() {
            pageNo = pageNo + 1;
            queryParams.put("pageNo", "" + pageNo);
            SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), queryParams, resultListener, noMoreListener);
            SuperDealApp.getInstance().trackEvent("search", "IdleLoad", "" + pageNo);
            // Returning false removes this handler after one run, so each queued IdleLoader makes
            // exactly one request.
            return false;
        }
    }


    /**
     * Forwards successful responses to onProductsLoaded, which appends the page.
     */
    public Response.Listener<ListProductsResult> resultListener = new Response.Listener<ListProductsResult>() {
        @Override
        public void onResponse(ListProductsResult result) {
            onProductsLoaded(result);
        }

    };

    /**
     * Every error ends the load like an empty result: empty view and "no more results" toast.
     */
    public Response.ErrorListener noMoreListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onProductsLoaded(null);
        }
    };

    /**
     * Fixed screen name for this activity.
     */
    @Override
    public String getScreenName() {
        return "page_search_ac";
    }


}
