/*
 * Shows product categories as swipeable tabs. A ViewPager, bound to a tab strip, holds one
 * CategoryProductFragment for each entry in the app-wide category list, and every page is handed
 * the same RecyclerView view pool. onCreateView finds the views, and onActivityCreated wires them,
 * so it relies on the pager and tab strip already being found. An optional "selCategoryId"
 * argument picks the first page to show, and the jump to that page waits until the main thread's
 * queue is idle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;

import java.util.Random;

public class CategoryFragment extends ClipboardKeyFragment
{
    Random random = new Random(System.currentTimeMillis());
    CategoryPagerAdapter adapter;
    ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Every page the adapter builds gets this pool, so item views recycled on one category page
     * can be reused on another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Pager index to open. It stays 0 when no category matches, and it keeps its last value across
     * later lookups.
     */
    private int selectedIndex = 0;

    public CategoryFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected when the up arrow is pressed.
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

        View fragView = inflater.inflate(R.layout.fragment_frame_content, null);

        viewPager = (ViewPager) fragView.findViewById(R.id.container);
        // Keeps two pages on each side of the current one alive, so neighbouring category lists
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);

        tabStrip = (PagerSlidingTabStrip) fragView.findViewById(R.id.tabs);

        return fragView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_product_list));

        // The null check keeps the same pool when onActivityCreated runs again for a new view.
        if (recycledViewPool == null)
            recycledViewPool = new RecyclerView.RecycledViewPool();

        // Pages are child fragments, so their lifecycle follows this fragment through its child
        // manager.
        adapter = new CategoryPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);

        if (getArguments() != null)
        {
            String categoryId = getArguments().getString("selCategoryId");

            if (!TextUtils.isEmpty(categoryId))
            {
                // Scans the shared category list in order. With ids [a, b, c] and selCategoryId
                // "c", the loop stops at i = 2.
                for (int i = 0; i < SuperDealApp.getInstance().getCategories().size(); i++)
                {
                    if (categoryId.equals(SuperDealApp.getInstance().getCategories().get(i).categoryId))
                    {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            // Returning false removes the handler after one run, so the jump happens once, after
            // the messages already queued on this thread are handled. Any exception there is
            // dropped and the pager stays where it is.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
            {
                public boolean queueIdle()
                {
                    try
                    {
                        viewPager.setCurrentItem(selectedIndex);
                        // Makes the pager read getCount again from the category list.
                        adapter.notifyDataSetChanged();
                        viewPager.invalidate();
                    }
                    catch (Exception ignore)
                    {}

                    return false;
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Sets the action bar title again when the fragment is shown after a hide, since another
        // screen may have changed it.
        if (!hidden) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_product_list));
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The up arrow enabled in onActivityCreated acts as a back press.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
    public String getPageName()
    {
        return "page_category_view_frag";
    }

    /**
     * Builds pages on demand from the singleton's category list, which it reads fresh on every
     * call, so the count, titles and pages follow that list by index. As a
     * FragmentStatePagerAdapter, it drops and saves the state of pages far from the current one.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter
    {

        public CategoryPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
        }


        @Override
        public int getCount()
        {
            return SuperDealApp.getInstance().getCategories().size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return SuperDealApp.getInstance().getCategories().get(position).categoryName;
        }

        @Override
        public Fragment getItem(int position)
        {
            return CategoryProductFragment.newInstance(SuperDealApp.getInstance().getCategories().get(position).categoryId, recycledViewPool);
        }
    }
}
