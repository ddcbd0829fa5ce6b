/*
 * Exercises MainActivity's home screen end to end against the test server. It covers the rows
 * built from fetched floors, the preference cache and its age, pull-to-refresh, the error layout
 * and retry, waterfall paging, long-press copying, and the clicks that start other screens.
 * startHome builds a fresh activity and keeps its recycler view in list. The static helpers work
 * on any RecyclerView and are imported by the adapter and promotion tests. Rows are read by
 * creating and binding a holder through the fragment's adapter, and started screens are read from
 * Robolectric's queue of started activities.
 */
package com.syritec.superdeals;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.syritec.storage.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {
    /**
     * Three floors, so a screen shown from this cache has exactly three rows, against twenty when
     * the server's floors are used. The cache-age test tells the two sources apart by that count.
     */
    private static final String CACHED = "{\"floors\":[{\"viewType\":\"e_b\"},{\"viewType\":\"1_4\",\"title\":\"C\"},{\"viewType\":\"f_t\"}]}";
    private MainActivity main;
    private RecyclerView list;

    private void startHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    /**
     * Waits for at least count rows rather than exactly count, so it still holds while further
     * pages are arriving.
     */
    static void waitForRows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
    }

    /**
     * Waits for the view to reach the given visibility, such as the error layout becoming VISIBLE.
     */
    static void waitShown(final View view, final int visibility) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /** Creates and binds the row at the position through the adapter that the fragment set. */
    static View row(RecyclerView list, int position) {
        // Works for positions the list has not laid out, because it goes through the adapter
        // instead of findViewHolderForAdapterPosition.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Records each range that the list's adapter reports inserted, as start+count. */
    static List<String> insertions(RecyclerView list) {
        final List<String> ranges = new ArrayList<>();
        // The observer is registered on the adapter that is present now. Callers therefore set it
        // up after the first rows have arrived, and earlier insertions are never recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Strings such as "20+1" let a test compare the whole sequence with one list
                // equality or toString.
                ranges.add(start + "+" + count);
            }
        });
        return ranges;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent click(View view) {
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the queue of activities started earlier, so the intent returned is the one this
        // click started, or null if the click started none.
        while (started.getNextStartedActivity() != null) {
        }
        view.performClick();
        return started.getNextStartedActivity();
    }

    static String target(Intent intent, String extra) {
        // Joins the short class name and one extra, for example ".SearchActivity watch", so the
        // target screen and its argument are checked in one string. A missing extra prints as
        // "null".
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra(extra);
    }

    /** The platform's drag gesture ends in the listener that the fragment set. */
    static void pullToRefresh(final SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field read by reflection, so the test calls the same onRefresh
        // that a drag would reach.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first, so the wait below only ends once the fragment's refresh
        // handling has turned it off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !layout.isRefreshing();
            }
        });
    }

    /**
     * cachedJson and savedAt read the two preference entries in which the fragment keeps the last
     * floors JSON and its save time in milliseconds. cache writes both entries.
     */
    private static String cachedJson() {
        return SharedPreferenceUtils.getStringSharedPreferences(app(), HomeFragment.SP_HOME_DATA_KEY, "");
    }

    private static long savedAt() {
        return SharedPreferenceUtils.getLongSharedPreferences(app(), HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, 0);
    }

    private static void cache(String json, long savedAt) {
        SharedPreferenceUtils.setStringSharedPreferences(app(), HomeFragment.SP_HOME_DATA_KEY, json);
        SharedPreferenceUtils.setLongSharedPreferences(app(), HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, savedAt);
    }

    private static SuperDealApp app() {
        return SuperDealApp.getInstance();
    }

    @Test
    public void showsServerFloorsOfEveryTypeAndCachesThem() {
        startHome();
        waitForRows(list, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        // Position 1 is the banner, read from the laid-out holder. That is why it uses
        // findViewHolderForAdapterPosition rather than row().
        View banner = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(3, ((ViewPager) banner.findViewById(R.id.viewPager)).getAdapter().getCount());
        View dots = banner.findViewById(R.id.indicator);
        // Measured with unspecified specs, the indicator must come out more than two pixels wider
        // than its horizontal padding. This shows its dots for the three pages take up width.
        dots.measure(0, 0);
        assertTrue(dots.getMeasuredWidth() > dots.getPaddingLeft() + dots.getPaddingRight() + 2);
        assertEquals(Arrays.asList("phone case", "watch", "dress", "backpack", "bluetooth"), texts(row(list, 2)));
        assertEquals(Arrays.asList("Featured", "Flash Deals", "Scan", "Get the App"), texts(row(list, 3)));
        List<String> headers = new ArrayList<>();
        // Rows 4 to 12 are the nine grid floors, each giving one header text, in the server's
        // order.
        for (int i = 4; i < 13; i++) {
            headers.addAll(texts(row(list, i)));
        }
        assertEquals(Arrays.asList("Hot Categories", "Top Sellers", "Fashion", "Home Picks", "Gadgets", "Sport Time",
                "Deal of the Day", "More Deals", "Gadget Zone"), headers);
        assertEquals(Arrays.asList("US $4.19", "30%"), texts(row(list, 13)));
        // The last of the twenty rows reports view type 13. Waterfall product rows, checked in
        // another test, report 11.
        assertEquals(13, list.getAdapter().getItemViewType(19));
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
        // Loading has ended with the floors written to the cache and a non-zero save time.
        assertTrue(cachedJson().contains("Hot Categories"));
        assertTrue(savedAt() > 0);
    }

    @Test
    public void cacheYoungerThanTenMinutesIsShownAndOlderIsFetched() {
        // 600000 ms is ten minutes. The first cache is stamped nine minutes ago (600000 − 60000 =
        // 540000 ms) and the second eleven minutes ago (660000 ms).
        long tenMinutes = 600000L;
        cache(CACHED, System.currentTimeMillis() - tenMinutes + 60000);
        long fresh = savedAt();
        startHome();
        // Checked straight after setup, with no wait, so the three cached rows are already in the
        // adapter.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
        // Once the latest dialog exists and pass(300) has run, the rows, JSON and save time must
        // all be unchanged, so nothing fetched replaced the fresh cache.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        pass(300);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(CACHED, cachedJson());
        assertEquals(fresh, savedAt());

        cache(CACHED, System.currentTimeMillis() - tenMinutes - 60000);
        long stale = savedAt();
        // The same JSON stamped two minutes older makes startHome fetch the twenty server rows and
        // write a newer save time.
        startHome();
        waitForRows(list, 20);
        assertTrue(cachedJson().contains("Hot Categories"));
        assertTrue(savedAt() > stale);
    }

    @Test
    public void pullToRefreshFetchesAgainAndRewritesCachedJson() throws Exception {
        startHome();
        waitForRows(list, 20);
        long saved = savedAt();
        // The JSON is overwritten with CACHED while the save time is kept. After the refresh, the
        // checks can then show that the JSON was rewritten but the time was left as it was.
        cache(CACHED, saved);
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        assertTrue(cachedJson().contains("Hot Categories"));
        assertEquals(saved, savedAt());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void failedRequestShowsErrorLayoutAndRetryFetchesAgain() {
        // The "homeApi" preference points at a page the server does not serve, so the first
        // request fails.
        SharedPreferenceUtils.setStringSharedPreferences(app(), "homeApi", baseUrl() + "/api/home?page=none");
        startHome();
        View error = main.findViewById(R.id.errorLayout);
        waitShown(error, View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());

        // The preference is overwritten before the retry click, and that click alone triggers the
        // request that fills the twenty rows.
        SharedPreferenceUtils.setStringSharedPreferences(app(), "homeApi", "");
        main.findViewById(R.id.errorRetryButton).performClick();
        waitForRows(list, 20);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void waterfallPagesAreAppendedAsProductCards() {
        startHome();
        waitForRows(list, 20);
        // Recording starts after the first twenty rows, so only waterfall insertions are seen.
        List<String> inserted = insertions(list);
        // The main looper clock is advanced 2900 ms and pass(300) runs. The count must still be
        // twenty, so no waterfall page has been appended yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        pass(300);
        assertEquals(20, list.getAdapter().getItemCount());
        // A further 200 ms on the looper clock lets the next page of ten product cards arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForRows(list, 30);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(11, list.getAdapter().getItemViewType(20));
        assertEquals(Arrays.asList("US $22.75", "50%"), texts(row(list, 20)));
        // Each of the ten products is inserted as its own one-row range, at positions 20 through
        // 29.
        assertEquals("[20+1, 21+1, 22+1, 23+1, 24+1, 25+1, 26+1, 27+1, 28+1, 29+1]", inserted.toString());

        // Scrolling to the last row must load another page. The loop allows at most 100 rounds of
        // 100 ms on the looper clock and stops as soon as forty rows exist.
        list.smoothScrollToPosition(29);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pass(20);
        }
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    public void longPressCopiesTheKeyOfTheText() {
        startHome();
        // The listener is given a bare TextView whose text is that of the menu_favorites string.
        // The clipboard must then hold the resource name, not the displayed text.
        TextView view = new TextView(main);
        view.setText(main.getString(R.string.menu_favorites));
        Object home = main.getSupportFragmentManager().findFragmentByTag("homeNewFragment");
        ((View.OnLongClickListener) ReflectionHelpers.getField(home, "longClickListener")).onLongClick(view);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("menu_favorites", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        homeSettled(main);
    }

    @Test
    public void searchBoxOpensSearchWithTypedQuery() {
        startHome();
        waitForRows(list, 20);
        // Row 0 is the search box, and its only text is the "Search" label.
        View search = row(list, 0);
        assertEquals(Arrays.asList("Search"), texts(search));
        EditText input = (EditText) search.findViewById(R.id.search_edittext);
        input.setText("watch");
        // Both the button and the IME search action start SearchActivity with the typed text as
        // the "query" extra.
        assertEquals(".SearchActivity watch", target(click(search.findViewById(R.id.search_button)), "query"));

        input.setText("dress");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(".SearchActivity dress", target(shadowOf(main).getNextStartedActivity(), "query"));

        // With empty input, the search action only shows a toast and starts no activity.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("keywrods can not be empty!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bannerKeywordAndCellClicksOpenTheirTargets() {
        startHome();
        waitForRows(list, 20);
        ViewGroup banner = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewPager);
        List<String> opened = new ArrayList<>();
        // Each child of the banner pager is clicked in turn. The targets are sorted afterwards so
        // the check does not depend on the pager's child order.
        for (int i = 0; i < banner.getChildCount(); i++) {
            opened.add(target(click(banner.getChildAt(i)), "title"));
        }
        Collections.sort(opened);
        // One banner opens CategoryActivity without a "title" extra; the other opens
        // PromotionActivity titled "Summer Sale".
        assertEquals(Arrays.asList(".CategoryActivity null", ".PromotionActivity Summer Sale"), opened);
        // Keyword child 1 searches "watch", cell 1 opens the featured promotion, grid cell 1 opens
        // category "509", and the card at row 13 opens product "1003".
        assertEquals(".SearchActivity watch", target(click(((ViewGroup) row(list, 2)
                .findViewById(R.id.keyword_container)).getChildAt(1)), "query"));
        assertEquals(".PromotionActivity featured", target(click(row(list, 3).findViewById(R.id.cellLayout1)), "promotionType"));
        assertEquals(".CategoryActivity 509", target(click(row(list, 4).findViewById(R.id.gridCell1)), "to"));
        assertEquals(".ProductActivity 1003", target(click(row(list, 13).findViewById(R.id.cardContainer)), "productId"));
    }
}
