/*
 * Tests of the favorites, history and wishlist screens opened from MainActivity's drawer.
 * ProductDao stores rows as the app's screens would, and each list shows ten newest first and
 * loads the rest on a pull from its end. A tap opens or copies the entry, and an action mode
 * selects rows and deletes them from the database. Position 0 of each ListView is a header, so
 * list position p shows adapter entry p - 1 and expected title p - 1. open sets list from the
 * fields title and listId, and row, tap, pull, titles and menu all work on that list.
 */
package com.syritec.superdeals;

import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syritec.superdeals.object.FavoritesInfo;
import com.syritec.superdeals.object.ListProductsResult;
import com.syritec.superdeals.object.Product;
import com.syritec.superdeals.object.ProductDetailResult;
import com.syritec.ui.extras.actionbar.MultiChoiceBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.android.volley.Response;
import unnamed.ApiUrls;
import unnamed.ProductApi;
import unnamed.ProductDao;
import unnamed.SearchApi;
import unnamed.SuperDealsDbHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The favorites, history and wishlist lists of the drawer, on rows stored as the screens store them. */
public class SavedListsTest extends AppTestBase {
    private MainActivity main;
    /**
     * String id of the drawer entry the next open selects.
     */
    private int title;
    /**
     * View id of that screen's PullToRefreshListView.
     */
    private int listId;
    /**
     * The inner ListView, looked up again on every open.
     */
    private ListView list;

    @Before
    public void freshDatabase() {
        main = openMain();
    }

    @Test
    public void favoritesFromWebPagesAndScans() {
        // With nothing stored, the empty view shows.
        openEmpty(R.string.menu_favorites, R.id.favourites_listview);
        List<String> newestFirst = new ArrayList<>();
        // a scan stores its text as title and target, a web page its URL and title
        for (int i = 0; i <= 10; i++) {
            FavoritesInfo info = new FavoritesInfo();
            info.imagePath = "";
            info.title = i == 0 ? "WIFI:S:home;;" : "Page " + i;
            info.targetUrl = i == 0 ? info.title : baseUrl() + "/app?productId=" + (1000 + i);
            ProductDao.addFavorite(info);
            // Each new entry goes in front, as the list shows them.
            newestFirst.add(0, info.title);
        }
        openStored(newestFirst);
        // Position 11 is the oldest entry, the scan, whose text is copied to the clipboard with a
        // toast.
        tap(11);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(ClipboardManager.class);
        assertEquals("WIFI:S:home;;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.tst_content_in_clipboard), ShadowToast.getTextOfLatestToast());
        // Position 1 is Page 10, whose target opens in SimpleWebActivity.
        tap(1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(baseUrl() + "/app?productId=1010", web.getStringExtra("url"));
        // Deletes rows 2 and 11: Page 9 and the scan.
        deleteAndReopen(R.id.favorites_item_select_all, R.id.favorite_item_delete, newestFirst, 2, 11);
    }

    @Test
    public void historyFromProductClicks() {
        openEmpty(R.string.menu_history, R.id.listView);
        List<ListProductsResult> found = new ArrayList<>();
        // Eleven products from the test server, again one more than a page; one response carries
        // them all.
        SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"),
                Collections.singletonMap("pageSize", "11"), addTo(found), null);
        waitForSize(found, 1);
        List<Product> products = found.get(0).result.products;
        List<String> newestFirst = new ArrayList<>();
        for (Product product : products) {
            // as the product lists do on a click
            ProductDao.addHistory(product);
            newestFirst.add(0, product.productTitle);
        }
        openStored(newestFirst);
        // Position 3 holds the third newest, products index 11 - 3 = 8, and a tap opens that
        // product's page.
        assertEquals(products.get(8).productId, tapProduct(3));
        // Deletes rows 1, 5 and 11, the last being the oldest.
        deleteAndReopen(R.id.menu_select_all_products, R.id.menu_delete_products, newestFirst, 1, 5, 11);
    }

    @Test
    public void wishlistFromProductPages() {
        openEmpty(R.string.menu_wishlist, R.id.wishlist_list);
        // the product page adds its detail; product 1001 twice
        List<ProductDetailResult> details = new ArrayList<>();
        List<String> newestFirst = new ArrayList<>();
        // i % 10 asks for 1001 to 1010, then 1001 again for i = 10.
        for (int i = 0; i < 11; i++) {
            ProductApi.getInstance().getProduct(ApiUrls.getUrl("productApi"),
                    Collections.singletonMap("productId", "" + (1001 + i % 10)), addTo(details), null);
            // Each answer is awaited before the next request, so details keeps request order.
            waitForSize(details, i + 1);
            ProductDao.addWishlist(details.get(i).result);
            newestFirst.add(0, details.get(i).result.productTitle);
        }
        openStored(newestFirst);
        // the sale price, then the original price where it differs (1001, not 1010)
        ProductDetailResult.ProductDetailInfo on = details.get(10).result, off = details.get(9).result;
        assertEquals(Arrays.asList(on.productTitle, on.salePrice + "/piece", on.originalPrice + "/piece"), texts(row(1)));
        assertEquals(Arrays.asList(off.productTitle, off.salePrice + "/piece"), texts(row(2)));
        assertEquals("1010", tapProduct(2));
        // the newer entry of the product that is there twice, and one more
        deleteAndReopen(R.id.menu_select_all, R.id.menu_remove, newestFirst, 1, 4);
        // Removing indices 3 and then 0 moves the older 1001 entry from index 10 to 8: deleting
        // one copy leaves the other.
        assertEquals(details.get(0).result.productTitle, newestFirst.get(8));
    }

    @Test
    public void productDaoPagesHoldTenRowsNewestFirst() {
        // a cursor on the helper's database outlives the writes
        Cursor cursor = SuperDealsDbHelper.getInstance(main).query("select id from _super_deals_history", null);
        // Twenty-three rows each: pages 0, 1 and 2 of ten hold p23 to p14, p13 to p4 and p3 to p1.
        List<String> newestFirst = storeInEach(23);
        // The cursor opened before the writes still counts all 23 rows.
        assertEquals(23, cursor.getCount());
        cursor.close();
        List<String> titles = new ArrayList<>();
        // The second argument is a page number, not an offset, and each table is read at a
        // different page, so the joined titles must equal all 23 newest first.
        for (Product product : ProductDao.getHistory("10", "0")) {
            titles.add(product.productTitle);
        }
        for (ProductDetailResult.ProductDetailInfo detail : ProductDao.getWishlist("10", "1")) {
            titles.add(detail.productTitle);
        }
        for (FavoritesInfo favorite : ProductDao.getFavorites("10", "2")) {
            titles.add(favorite.title);
        }
        assertEquals(newestFirst, titles);
        // Page 3 starts past the last row and is empty.
        assertTrue(ProductDao.getHistory("10", "3").isEmpty());
    }

    @Test
    public void pullAfterDeleteShowsTheRowsThatMovedUp() {
        List<String> newestFirst = storeInEach(11);
        // Row 1 of each list, p11, is deleted below, so it leaves the expected titles.
        newestFirst.remove(0);
        int[][] lists = {{R.string.menu_favorites, R.id.favourites_listview, R.id.favorite_item_delete},
                {R.string.menu_history, R.id.listView, R.id.menu_delete_products},
                {R.string.menu_wishlist, R.id.wishlist_list, R.id.menu_remove}};
        for (int[] each : lists) {
            title = each[0];
            listId = each[1];
            open();
            // The long press checks row 1 alone, and the delete removes it.
            row(1).performLongClick();
            menu(each[2]);
            // The nine first-page rows left, plus p1 from the pull: no row is skipped or shown
            // twice after the delete.
            pull();
            assertEquals(newestFirst, titles());
        }
    }

    /** Stores p1 to pN in the history, the wishlist and the favorites, and gives them newest first. */
    private static List<String> storeInEach(int count) {
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Product product = new Product();
            ProductDetailResult.ProductDetailInfo detail = new ProductDetailResult.ProductDetailInfo();
            FavoritesInfo favorite = new FavoritesInfo();
            product.productTitle = detail.productTitle = favorite.title = "p" + i;
            // A test-server image for the wishlist and the favorite target; equal prices give a
            // wishlist row one price.
            detail.allImageUrls = favorite.targetUrl = baseUrl() + "/img/red.png";
            detail.salePrice = detail.originalPrice = "US $1";
            ProductDao.addHistory(product);
            ProductDao.addWishlist(detail);
            ProductDao.addFavorite(favorite);
            newestFirst.add(0, "p" + i);
        }
        return newestFirst;
    }

    /**
     * Collects each successful answer; the callers pass no error listener.
     */
    private static <T> Response.Listener<T> addTo(final List<T> results) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T result) {
                results.add(result);
            }
        };
    }

    private static void waitForSize(final List<?> results, final int size) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == size;
            }
        });
    }

    /** Clicks the drawer row of that title. */
    static void drawer(MainActivity main, int title) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuItemsContainer);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Rows without a title view are skipped; every row whose text matches is clicked, not
            // only the first.
            TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(main.getString(title))) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** Opens the list from the drawer, by way of Home so that the same list opens anew. */
    private void open() {
        // Home is opened first only when it is not the current fragment.
        if (main.getSupportFragmentManager().findFragmentByTag("homeNewFragment") == null) {
            drawer(main, R.string.menu_home);
            ShadowLooper.idleMainLooper();
            homeSettled(main);
        }
        drawer(main, title);
        // home's waterfall request, due 3 s after it started, must not outlive it
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // The title proves the drawer switched to the wanted screen.
        assertEquals(main.getString(title), main.getSupportActionBar().getTitle());
        list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
    }

    private void openEmpty(int title, int listId) {
        this.title = title;
        this.listId = listId;
        open();
        assertTrue(list.getEmptyView().isShown());
    }

    /** 10 rows newest first, then all after a pull from the end. */
    private void openStored(List<String> newestFirst) {
        open();
        assertEquals(newestFirst.subList(0, 10), titles());
        pull();
        assertEquals(newestFirst, titles());
    }

    /** A pull from the end of the list. */
    private void pull() {
        // Scrolls to the last row so the list is at its end and takes the pull.
        row(list.getCount() - 1);
        View pull = (View) list.getParent();
        // Down at y 300, move to y 100, then up, 10 ms apart: a 200 px drag upward from the end.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header; the first text of each row is its title.
        for (int position = 1; position < list.getCount(); position++) {
            titles.add(texts(row(position)).get(0));
        }
        return titles;
    }

    private View row(int position) {
        // Scrolls the position into view and idles so the scroll takes effect; the list holds
        // children only for visible rows, hence the offset from the first visible one.
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(int position) {
        // Clicks as the list would, with the adapter's id for that position.
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
    }

    private String tapProduct(int position) {
        tap(position);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        return product.getStringExtra("productId");
    }

    private void menu(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The action mode as a user runs it, then the rows at the positions deleted. */
    private void deleteAndReopen(int selectAll, int delete, List<String> newestFirst, int... positions) {
        // The header wraps the adapter, so it is unwrapped to read the checked items, which are
        // adapter indices, list position minus 1.
        MultiChoiceBaseAdapter adapter = (MultiChoiceBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A long press starts the action mode with that row checked.
        row(positions[0]).performLongClick();
        assertEquals(Collections.singleton(positions[0] - 1L), adapter.getCheckedItems());
        // A tap checks a second row, and a second tap unchecks it.
        tap(positions[1]);
        assertEquals(2, adapter.getCheckedItems().size());
        tap(positions[1]);
        assertEquals(Collections.singleton(positions[0] - 1L), adapter.getCheckedItems());
        // Select all checks every row; pressed again, it clears them and ends the action mode.
        menu(selectAll);
        assertEquals(adapter.getCount(), adapter.getCheckedItems().size());
        menu(selectAll);
        assertTrue(adapter.getCheckedItems().isEmpty());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));

        row(positions[0]).performLongClick();
        // Later positions are removed first, so the earlier indices in newestFirst do not shift;
        // positions must be ascending.
        for (int i = positions.length - 1; i > 0; i--) {
            tap(positions[i]);
            newestFirst.remove(positions[i] - 1);
        }
        // The long-pressed row, the smallest index, goes last.
        newestFirst.remove(positions[0] - 1);
        menu(delete);
        assertEquals("Delete Success!", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));
        // The list updates at once, and reopening shows the rows are gone from the database too.
        assertEquals(newestFirst, titles());
        open();
        assertEquals(newestFirst, titles());
    }
}
