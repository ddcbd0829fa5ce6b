/*
 * Shows the wishlist stored by ProductDao in a pull-to-refresh list that loads more when pulled
 * from the end. The first ten entries are read in onActivityCreated. Each pull refills the same
 * list from the start with ten more entries than before, and tapping a row routes to that
 * product's URL. The adapter holds the items list itself, so the list is refilled in place rather
 * than replaced.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.syritec.superdeals.R;
import com.syritec.superdeals.object.ProductDetailResult.ProductDetailInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WishlistFragment extends ClipboardKeyFragment implements
        OnItemClickListener {
    private PullToRefreshListView listView;
    private MultiChoiceProductAdapter adapter;
    private List<ProductDetailInfo> items = new ArrayList<ProductDetailInfo>();
    /**
     * Pages start at 0 here. The first load reads page 0, and each pull reads again every page up
     * to the next one.
     */
    private int page = 0;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_wish_list, null);
        listView = (PullToRefreshListView)view.findViewById(R.id.wishlist_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_wishlist));
        items = ProductDao.getWishlist(String.valueOf(10), String.valueOf(page));
        // items is assigned before the adapter is built. From then on only its contents may
        // change, since the adapter and onItemClick share the same list.
        adapter = new MultiChoiceProductAdapter(getActivity(), items);
        adapter.setOnItemClickListener(this);
        adapter.setAdapterView(listView.getRefreshableView());
        listView.setAdapter(adapter);
        // Only the pull from the bottom is enabled, so the list works as a load-more and never as
        // a refresh from the top.
        listView.setMode(Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(true, true).setPullLabel("Pull to load more");
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel("Release to load more");
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("Loading...");
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                // Reading restarts at "0" with a larger count rather than appending one page. For
                // example, after the second pull page is 2, so 10 * (2 + 1) = 30 entries are read.
                List<ProductDetailInfo> shown = ProductDao.getWishlist(String.valueOf(10 * (page + 1)), "0");
                items.clear();
                items.addAll(shown);
                adapter.notifyDataSetChanged();
                // The spinner stops one second later through a Handler, whatever the read
                // returned, since getWishlist has already returned its list above.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        listView.getRefreshableView().setEmptyView(inflater.inflate(R.layout.layout_empty_list, null));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_wishlist));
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked position is one past the item's index in items, so position 1 maps to
        // items[0].
        ProductDetailInfo item = items.get(position - 1);
        UrlRouter.route(null, getActivity(), item.getSuperDealsUrl(), this);
    }

    @Override
    public String getPageName() {
        return "page_wish_list_frag";
    }
}
