/*
 * Shows the stored browsing history as a product list that grows when pulled up from the bottom.
 * onActivityCreated reads the first 10 rows from ProductDao into the products list and builds the
 * adapter on that same list. Each pull then asks for 10 more rows than before and refills the list
 * in place. Clicking a row hands that product's deals URL, together with this fragment, to
 * UrlRouter.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syritec.superdeals.R;
import com.syritec.superdeals.object.Product;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends ClipboardKeyFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    /**
     * Starts at 0 and is incremented before each extra fetch, so the first pull loads pages 0 and
     * 1 afresh.
     */
    private int pageNum = 0;
    /**
     * Built once in onActivityCreated around products, so refreshes only work while it still holds
     * that exact list object.
     */
    private ProductChoiceAdapter adapter;
    private List<Product> products = new ArrayList<>();
    private String tag = "HistoryFragment";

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
        View view = inflater.inflate(R.layout.list_root_layout, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_history));
        // First read uses a page size of 10 and pageNum 0, both passed as strings; this assignment
        // replaces the initial empty list, which is why the adapter is created only after it.
        products = ProductDao.getHistory(String.valueOf(10), String
                .valueOf(pageNum));
        adapter = new ProductChoiceAdapter(getActivity(), products);
        adapter.setOnItemClickListener(this);
        // The adapter gets the inner ListView so it can deliver row clicks to onItemClick below.
        adapter.setAdapterView(listView.getRefreshableView());
        listView.setAdapter(adapter);
        // Only a pull up from the end triggers onRefresh; there is no pull-down reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(true, true).setPullLabel("Pull to load more");
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel("Release to load more");
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("Loading...");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refills the same list the adapter was built with, so notifyDataSetChanged is
                // enough to show the new rows. Rows that moved up after a delete are read too.
                pageNum++;
                // Everything is read again from the start, not just the next page: after the first
                // pull pageNum is 1, so the limit is 10 * 2 = 20 rows from "0"; after the second
                // pull it is 30.
                List<Product> shown = ProductDao.getHistory(String.valueOf(10 * (pageNum + 1)), "0");
                products.clear();
                products.addAll(shown);
                adapter.notifyDataSetChanged();
                // The read above is synchronous, so the list is already refilled; the loading
                // footer just stays visible for one more second before it is dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The ListView shows this view whenever the adapter has no rows, as with an empty history.
        listView.getRefreshableView().setEmptyView(inflater.inflate(R.layout.error_layout, null));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The action bar is shared, so the title is set again each time the fragment becomes
        // visible, not only in onActivityCreated.
        if (!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_history));
        }
        super.onHiddenChanged(hidden);
    }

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions arrive one above the list index, so position 1 reads products[0].
        Product product = products.get(pos - 1);
        UrlRouter.route(null, getActivity(), product.getSuperDealsUrl(), HistoryFragment.this);
    }

    @Override
    public String getPageName() {
        return "page_history_frag";
    }
}
