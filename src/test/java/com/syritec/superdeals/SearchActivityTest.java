/*
 * Drives SearchActivity under Robolectric against the test deals server and checks what a search
 * shows: the first page from a deep link, later pages added by an idle load or by pulling past the
 * end, new keywords from four entry points, the filter dialog, the layout switch, share, empty and
 * failed loads, and a product click. Every test begins with open(), which builds the activity and
 * fills controller, activity, ptr and list. The helpers then read results through adapter() and
 * wait with showing(). Filter state lives in SearchActivity's static queryParams map, which
 * filters() and expect() read and write through reflection.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import unnamed.ProductAdapter;
import unnamed.ProductDao;
import unnamed.ProductListAdapter;
import unnamed.UrlRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;
    private PullToRefreshListView ptr;
    private ListView list;

    private void open(Intent intent, boolean idleLoads) {
        // Only create() runs here, so the adapter's listener can be cleared before start(),
        // resume() and visible() run.
        controller = Robolectric.buildActivity(SearchActivity.class, intent).create();
        activity = controller.get();
        ptr = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshList);
        list = ptr.getRefreshableView();
        // With idleLoads false, the ProductAdapter's listener is cleared, so the drag test can
        // expect the pull to be the only thing that adds a page. The cast holds only while the
        // adapter is a ProductAdapter, which the switch test ties to isBig being false.
        if (!idleLoads) {
            ((ProductAdapter) adapter()).setListener(null);
        }
        controller.start().postCreate(null).resume().visible();
    }

    private void open(String keyword, boolean idleLoads) {
        open(new Intent(SuperDealApp.getInstance(), SearchActivity.class).putExtra(SearchManager.QUERY, keyword), idleLoads);
    }

    private ListAdapter adapter() {
        // The list's adapter is a HeaderViewListAdapter, so the product adapter has to be
        // unwrapped from it.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            out.add(((Product) adapter().getItem(i)).productTitle);
        }
        return out;
    }

    private void showing(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A load counts as finished only when the row count matches and the loading view
                // is gone, so a count reached mid-load does not end the wait.
                return adapter().getCount() == count && activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE;
            }
        });
        pass(100);
    }

    private double price(int i) {
        // Everything but digits and dots is stripped before parsing, so a price such as "$19.49"
        // becomes 19.49.
        return Double.parseDouble(((Product) adapter().getItem(i)).originalPrice.replaceAll("[^0-9.]", ""));
    }

    private static int hits(String action) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Padding the message with a space makes the match whole-word, so " action=NextPage "
            // also counts when it ends the message, and a longer action name never counts.
            n += (item.msg + " ").contains(" action=" + action + " ") ? 1 : 0;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> queryParams() throws Exception {
        // queryParams is static and read with get(null), so one map is shared by every
        // SearchActivity instance and by all the tests.
        Field f = SearchActivity.class.getDeclaredField("queryParams");
        f.setAccessible(true);
        return (Map<String, String>) f.get(null);
    }

    /**
     * Event times start at the current uptime and grow by 10 ms per touch, so successive events
     * stay in order across drags.
     */
    private long time = SystemClock.uptimeMillis();

    private void touch(int action, float y) {
        // Every event has down time 0 and x fixed at 100; only the action and y vary.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, time += 10, action, 100, y, 0));
    }

    /** A finger moved up the list from y 400 to 100. */
    private void drag() {
        touch(MotionEvent.ACTION_DOWN, 400);
        // Ten moves, at 370, 340 and so on down to 100, scroll the list in 30-pixel steps rather
        // than in one jump.
        for (int y = 370; y >= 100; y -= 30) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 100);
        // Idling 500 ms lets any scroll or fling posted by the gesture finish before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void searchLinkOpensFirstPageOfMatches() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The deep link starts SearchActivity from a plain activity, and the started intent is
        // handed to open(), so the keyword arrives as the router packs it.
        UrlRouter.route(null, from, "superdeals://app/search?keyword=c", null);
        open(shadowOf(from).getNextStartedActivity(), true);
        // The test waits for at least 20 rows, because more may follow from an idle load; row 19
        // is the last of the first page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() >= 20;
            }
        });
        assertEquals("c Results", activity.getSupportActionBar().getTitle());
        assertEquals("c", ((EditText) activity.findViewById(R.id.searchEditText)).getText().toString());
        assertTrue(adapter() instanceof ProductAdapter);
        assertEquals("Canvas Backpack", titles().get(19));
        for (String title : titles()) {
            // Each title is lowercased, hyphens become spaces and a leading space is added, and it
            // must then hold a word that begins with c: " knit cardigan sweater" contains " c".
            assertTrue(title, (" " + title.toLowerCase().replace('-', ' ')).contains(" c"));
        }
        assertTrue(texts(list).contains("Knit Cardigan Sweater"));
    }

    @Test
    public void nearingTheEndQueuesOneIdleLoad() {
        // Adding 800dp of height lets more rows fit on screen; the test then expects exactly one
        // IdleLoad without any scrolling.
        RuntimeEnvironment.setQualifiers("+h800dp");
        open("c", true);
        showing(26);
        pass(500);
        // 26 distinct titles mean the second page was appended once with no repeated rows.
        assertEquals(26, new HashSet<>(titles()).size());
        assertEquals(1, hits("IdleLoad"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void draggingUpHidesHeaderAndPullingPastTheEndAppendsNextPage() {
        open("c", false);
        showing(20);
        View header = activity.findViewById(R.id.header_view);
        // no pull while scrolling down: where the end falls within a drag depends on row heights
        ptr.setMode(PullToRefreshBase.Mode.DISABLED);
        // Up to twelve drags are made, stopping as soon as the list cannot scroll further down.
        for (int i = 0; i < 12 && list.canScrollList(1); i++) {
            drag();
        }
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        assertFalse(list.canScrollList(1));
        // The header is fully hidden once its translation equals minus its height.
        assertEquals(-header.getHeight(), header.getTranslationY(), 0.1);
        assertFalse(texts(ptr).contains("Pull to load more"));

        // After a 20-pixel pull the end label appears, and releasing after 100 pixels switches it
        // to the loading label.
        touch(MotionEvent.ACTION_DOWN, 400);
        touch(MotionEvent.ACTION_MOVE, 380);
        assertTrue(texts(ptr).contains("Pull to load more"));
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        assertTrue(texts(ptr).contains(activity.getString(R.string.ptr_loading)));
        drag();
        showing(26);
        // Exactly one NextPage log shows that the pull appended the next page once.
        assertEquals(1, hits("NextPage"));
        assertFalse(texts(ptr).contains(activity.getString(R.string.ptr_loading)));
        assertEquals(26, new HashSet<>(titles()).size());
    }

    private void filters(String sort) throws Exception {
        // Puts a sort, a category and a price range straight into the shared map, standing for
        // filters applied earlier.
        queryParams().put("sort", sort);
        queryParams().put("categoryId", "509");
        queryParams().put("originalPriceFrom", "10");
        queryParams().put("originalPriceTo", "20");
    }

    private void expect(String keyword, String... titles) throws Exception {
        showing(titles.length);
        assertEquals(Arrays.asList(titles), titles());
        // The sort set by filters() must survive the new keyword.
        assertEquals("orignalPriceDown", queryParams().get("sort"));
        // Stored history is a comma-led list, so after "s" and "watch" it reads ",s,watch".
        keywords.append(',').append(keyword);
        assertEquals(keywords.toString(), SharedPreferenceUtils.getStringSharedPreferences(activity, "searchKeywords", ""));
        // Filters are set again so that the next entry starts from the same sort, category and
        // price range.
        filters("orignalPriceDown");
    }

    /**
     * Holds the history expected so far. It starts empty, matching the stored value after the
     * blank search is refused.
     */
    private final StringBuilder keywords = new StringBuilder();

    @Test
    public void newKeywordFromEachEntryResetsFiltersKeepsSortAndReplacesResults() throws Exception {
        open("c", true);
        showing(26);
        filters("orignalPriceDown");
        EditText edit = (EditText) activity.findViewById(R.id.searchEditText);
        // A blank keyword must be refused with a toast, leaving the 26 results and the stored
        // history untouched.
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(300);
        assertEquals(activity.getString(R.string.tst_keywords_not_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(26, adapter().getCount());
        assertEquals("", SharedPreferenceUtils.getStringSharedPreferences(activity, "searchKeywords", ""));

        edit.setText("s");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        showing(25);
        assertEquals("s Results", activity.getSupportActionBar().getTitle());
        // Under orignalPriceDown, no row may cost more than the row before it.
        for (int i = 1; i < 25; i++) {
            assertTrue(price(i - 1) >= price(i));
        }
        // Passing the current titles checks only the count, the sort and the history, since the
        // order was checked above.
        expect("s", titles().toArray(new String[0]));

        edit.setText("watch");
        activity.findViewById(R.id.searchBtn).performClick();
        expect("watch", "Leather Strap Watch", "Stainless Steel Quartz Watch", "Smart Fitness Watch");
        assertEquals("watch Results", activity.getSupportActionBar().getTitle());

        ((SearchView) menuItem(R.id.action_search).getActionView()).setQuery("bag", true);
        expect("bag", "Leather Crossbody Bag", "Travel Duffel Bag");

        // newIntent delivers an ACTION_SEARCH intent to the running activity, the fourth way in.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "car"));
        // "Knit Cardigan Sweater" matches "car" because a keyword need only begin a title word.
        expect("car", "Car Phone Holder Mount", "Knit Cardigan Sweater", "Cargo Jogger Pants", "Remote Control Car");
        assertEquals("car Results", activity.getSupportActionBar().getTitle());
    }

    private AlertDialog dialog;
    private Spinner category;
    private Spinner sort;
    private EditText from;
    private EditText to;

    private void filterDialog() {
        activity.findViewById(R.id.filterBtn).performClick();
        // The dialog is taken as the latest one shown, so filterDialog() must be called again each
        // time the dialog reopens.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        category = (Spinner) dialog.findViewById(R.id.filter_category_options);
        sort = (Spinner) dialog.findViewById(R.id.filter_sort_options);
        from = (EditText) dialog.findViewById(R.id.filter_price_from);
        to = (EditText) dialog.findViewById(R.id.filter_price_to);
    }

    private void press(int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posts before results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterDialogAppliesItsValuesAndCancelKeepsThem() throws Exception {
        open("c", true);
        showing(26);
        filterDialog();
        // By default there are ten categories with the first selected, Best Match as the sort, and
        // both price fields empty.
        assertEquals(10, category.getCount());
        assertEquals("Women's Clothing", category.getSelectedItem());
        assertEquals("Sports & Outdoors", category.getItemAtPosition(9));
        assertEquals("Best Match", sort.getSelectedItem());
        assertEquals("", from.getText().toString() + to.getText());
        category.setSelection(2);
        sort.setSelection(1);
        from.setText("20");
        to.setText("60");
        // Category 2 with a price range of 20 to 60 leaves three products, in the order of sort
        // position 1.
        press(DialogInterface.BUTTON_POSITIVE);
        showing(3);
        assertEquals(Arrays.asList("Wireless Charger Pad", "Car Phone Holder Mount", "Silicone Phone Case"), titles());

        // Sort spinner position i stores sorts[i] in queryParams; position 0, Best Match, stores
        // an empty string.
        String[] sorts = {"", "orignalPriceUp", "orignalPriceDown", "sellerRateDown", "commissionRateDown"};
        for (int i = sorts.length - 1; i >= 0; i--) {
            filterDialog();
            assertEquals("Phones & Accessories", category.getSelectedItem());
            assertEquals("20-60", from.getText() + "-" + to.getText());
            // The dialog reopens on the last applied sort. On the first pass (i = 4) that is
            // position 1 from above, and on each later pass it is the i + 1 chosen the pass
            // before.
            assertEquals(i == sorts.length - 1 ? 1 : i + 1, sort.getSelectedItemPosition());
            sort.setSelection(i);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(sorts[i], queryParams().get("sort"));
            showing(3);
        }

        filterDialog();
        category.setSelection(5);
        from.setText("1");
        // Cancel, after the category and lower price have been changed, must apply nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        pass(500);
        assertFalse(dialog.isShowing());
        // The same three products remain, now in Best Match order from the last pass. categoryId
        // is still the "509" that the earlier positive press stored for category 2.
        assertEquals(Arrays.asList("Silicone Phone Case", "Wireless Charger Pad", "Car Phone Holder Mount"), titles());
        assertEquals("509", queryParams().get("categoryId"));
        assertEquals("20", queryParams().get("originalPriceFrom"));
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertIcon(int drawable, MenuItem item) {
        // Drawables are compared by constant state because each getDrawable call may return a new
        // instance.
        assertEquals(activity.getResources().getDrawable(drawable).getConstantState(), item.getIcon().getConstantState());
    }

    @Test
    public void switchMenuSwapsLayoutsOverTheSameResults() {
        // With isBig true, the search opens with ProductListAdapter.
        SharedPreferenceUtils.setBooleanSharedPreferences(SuperDealApp.getInstance(), "isBig", true);
        open("watch", true);
        showing(3);
        assertTrue(adapter() instanceof ProductListAdapter);
        MenuItem item = menuItem(R.id.action_switch);
        assertIcon(R.drawable.ic_format_list_bulleted_white_24dp, item);

        // Each switch swaps the adapter, title, icon and stored isBig together while the same
        // three results stay.
        select(R.id.action_switch);
        assertTrue(adapter() instanceof ProductAdapter);
        assertEquals("To Large", item.getTitle());
        assertIcon(R.drawable.ic_crop_din_white_24dp, item);
        assertFalse(SharedPreferenceUtils.getBooleanSharedPreferences(activity, "isBig", true));
        assertEquals(Arrays.asList("Smart Fitness Watch", "Stainless Steel Quartz Watch", "Leather Strap Watch"), titles());
        assertTrue(texts(list).contains("Smart Fitness Watch"));

        select(R.id.action_switch);
        assertTrue(adapter() instanceof ProductListAdapter);
        assertEquals("To List", item.getTitle());
        assertIcon(R.drawable.ic_format_list_bulleted_white_24dp, item);
        assertTrue(SharedPreferenceUtils.getBooleanSharedPreferences(activity, "isBig", false));
        pass(100);
        assertTrue(texts(list).contains("Leather Strap Watch"));
    }

    @Test
    public void shareMenuAndNoResultOrFailedRequestToasts() {
        open("zzz", true);
        // An unmatched keyword ends with no rows, the empty view shown and the no-more toast.
        showing(0);
        View empty = list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(Arrays.asList(activity.getString(R.string.label_no_result)), texts(empty));
        assertEquals(activity.getString(R.string.tst_no_more_result), ShadowToast.getTextOfLatestToast());

        select(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the app's store details id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));

        // a failed request ends the load as an empty result does
        ShadowToast.reset();
        // Points the search request at a path the server does not serve, so the load fails.
        SharedPreferenceUtils.setStringSharedPreferences(activity, "listPromotionProductApi", baseUrl() + "/api/none");
        open("watch", true);
        showing(0);
        assertEquals(activity.getString(R.string.tst_no_more_result), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void productClickRecordsHistoryAndOpensProductPage() {
        open("watch", true);
        showing(3);
        // getChildAt counts only visible rows, so adapter position 2 is found by subtracting the
        // first visible position.
        list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked product becomes the first history entry read through ProductDao.
        assertEquals("Stainless Steel Quartz Watch", ProductDao.getHistory("10", "0").get(0).productTitle);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1033", next.getStringExtra("productId"));
        assertEquals("Stainless Steel Quartz Watch", next.getStringExtra("productTitle"));
    }
}
