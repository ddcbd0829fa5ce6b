/*
 * Lists the saved favourites from ProductDao in a pull-to-refresh ListView, and opens or copies an
 * entry when it is tapped. onCreateView finds the list. onActivityCreated reads the first batch,
 * binds it to a FavoritesAdapter and sets up pulling from the end to load more. Each pull refills
 * the favorites list that the adapter was given in place, so both keep pointing at one list.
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
import android.widget.Toast;

import com.syritec.superdeals.R;
import com.syritec.superdeals.object.FavoritesInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends ClipboardKeyFragment implements
        AdapterView.OnItemClickListener
{
    private FavoritesAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * 0-based page index. The first load reads page 0, and each pull reads again every page up to
     * the next one.
     */
    private int page = 0;
    /**
     * Replaced once in onActivityCreated by the first read. After that it is only cleared and
     * refilled, never reassigned.
     */
    private List<FavoritesInfo> favorites = new ArrayList<>();
    private String logTag = "FavoritesFragment";

    public FavoritesFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragView = inflater.inflate(R.layout.fragment_favorites, null);
        listView = (PullToRefreshListView) fragView
                .findViewById(R.id.favourites_listview);

        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_favorites));

        // Both arguments reach ProductDao as strings: "10" and "0" on this first read.
        favorites = ProductDao.getFavorites(String.valueOf(10),
                String.valueOf(page));
        adapter = new FavoritesAdapter(getActivity(), favorites);
        adapter.setOnItemClickListener(this);
        adapter.setAdapterView(listView.getRefreshableView());

        // Only the end of the list can be pulled, so the gesture loads more rather than reloading
        // from the top. The labels are set on the proxy for both ends.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(true, true).setPullLabel("Pull to load more");
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel("Release to load more");
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("Loading...");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The page advances even if the previous page came back empty. The read runs on
                // the calling thread before the list is told to redraw. The shown rows are read
                // again too, so rows that moved up after a delete are not skipped.
                page++;
                // Asks for 10 * (page + 1) rows starting from "0": 20 rows after the first pull,
                // 30 after the second.
                List<FavoritesInfo> shown = ProductDao.getFavorites(String.valueOf(10 * (page + 1)), "0");
                favorites.clear();
                favorites.addAll(shown);
                adapter.notifyDataSetChanged();

                // Call onRefreshComplete when the list has been refreshed.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs one second later on the thread that created the Handler, the one
                        // running onRefresh, so the indicator stays up for that second after the
                        // rows are shown.
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ListView lv = listView.getRefreshableView();
        // The ListView shows this layout in place of rows while the adapter has no items.
        lv.setEmptyView(inflater.inflate(R.layout.lst_empty, null));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Sets the title again when this fragment is shown after a hide.
        if (!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_favorites));
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // The reported position is one past the index into favorites, so position 1 reads the
        // first entry.
        FavoritesInfo favourite = favorites.get(position - 1);
        // this is url
        if (favourite.targetUrl.startsWith("http"))
        {
            // Reached for targets that begin with "http", which covers https too. The entry's
            // title is passed along with the link.
            UrlOpener.openUrl(getActivity(), FavoritesFragment.this,
                    favourite.targetUrl, favourite.title);
        }
        else
        {
            try
            {
                // Any other target is copied as plain text to the clipboard, and a toast confirms
                // it. Any failure here is dropped without a message.
                android.text.ClipboardManager cbManager = (android.text.ClipboardManager) getActivity()
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
                cbManager.setText(favourite.targetUrl);
                Toast.makeText(getActivity(), R.string.tst_content_in_clipboard,
                        Toast.LENGTH_LONG).show();
            }
            catch (Exception ignore)
            {

            }
        }
    }

    @Override
    public String getPageName()
    {
        return "page_favorite_frag";
    }
}
