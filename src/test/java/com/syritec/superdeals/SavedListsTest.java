package com.syritec.superdeals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.ApiCallback;
import unnamed.ApiUrls;
import unnamed.ProductApi;
import unnamed.ProductDao;
import unnamed.SearchApi;
import unnamed.SuperDealsDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites, history and wishlist lists of the drawer, on rows stored as the app's screens
 * store them.
 */
public class SavedListsTest extends AppTestBase {
    private MainActivity main;
    private ListView list;

    @Before
    public void freshDatabase() {
        // the helper keeps the first context it saw, which belongs to an earlier test's application
        ReflectionHelpers.setStaticField(SuperDealsDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SuperDealsDbHelper.class, "appContext", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void favoritesFromWebPagesAndScans() {
        open(R.string.menu_favorites, R.id.favourites_listview);
        assertTrue(list.getEmptyView().isShown());
        // the QR result screen stores the scanned text as title and target, the web page its URL
        saveFavorite("WIFI:S:home;;", "WIFI:S:home;;");
        for (int i = 1; i <= 10; i++) {
            saveFavorite("Page " + i, baseUrl() + "/app?productId=10" + (i < 10 ? "0" + i : i));
        }
        open(R.string.menu_favorites, R.id.favourites_listview);
        assertEquals(Arrays.asList("Page 10", "Page 9", "Page 8", "Page 7", "Page 6", "Page 5", "Page 4",
                "Page 3", "Page 2", "Page 1"), titles());
        pullFromEnd();
        assertEquals("WIFI:S:home;;", titles().get(10));

        tap(11);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WIFI:S:home;;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.tst_content_in_clipboard), ShadowToast.getTextOfLatestToast());
        tap(1);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(baseUrl() + "/app?productId=1010", web.getStringExtra("url"));

        chooseAndDelete(R.id.favorites_item_select_all, R.id.favorite_item_delete, 2, 11);
        List<String> left = Arrays.asList("Page 10", "Page 8", "Page 7", "Page 6", "Page 5", "Page 4", "Page 3",
                "Page 2", "Page 1");
        assertEquals(left, titles());
        open(R.string.menu_favorites, R.id.favourites_listview);
        assertEquals(left, titles());
    }

    @Test
    public void historyFromProductClicks() {
        open(R.string.menu_history, R.id.listView);
        assertTrue(list.getEmptyView().isShown());
        final List<Product> found = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "11");
        SearchApi.getInstance().productSearch(ApiUrls.getUrl("listPromotionProductApi"), params,
                new ApiCallback.ResultCallback<ListProductsResult>() {
                    @Override
                    public void onResult(ListProductsResult result) {
                        found.addAll(result.result.products);
                    }
                }, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.size() == 11;
            }
        });
        List<String> newestFirst = new ArrayList<>();
        for (Product product : found) {
            // as the product lists do on a click
            ProductDao.addHistory(product);
            newestFirst.add(0, product.productTitle);
        }
        open(R.string.menu_history, R.id.listView);
        assertEquals(newestFirst.subList(0, 10), titles());
        pullFromEnd();
        assertEquals(newestFirst, titles());

        tap(3);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(found.get(8).productId, product.getStringExtra("productId"));

        chooseAndDelete(R.id.menu_select_all_products, R.id.menu_delete_products, 1, 5, 11);
        newestFirst.removeAll(Arrays.asList(newestFirst.get(0), newestFirst.get(4), newestFirst.get(10)));
        assertEquals(newestFirst, titles());
        open(R.string.menu_history, R.id.listView);
        assertEquals(newestFirst, titles());
    }

    @Test
    public void wishlistFromProductPages() {
        open(R.string.menu_wishlist, R.id.wishlist_list);
        assertTrue(list.getEmptyView().isShown());
        // the product page adds its detail; one product is added twice
        final String[] ids = {"1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008", "1009", "1010", "1001"};
        final ProductDetailResult.ProductDetailInfo[] details = new ProductDetailResult.ProductDetailInfo[ids.length];
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            ProductApi.getInstance().getProduct(ApiUrls.getUrl("productApi"), Collections.singletonMap("productId", ids[i]),
                    new ApiCallback.ResultCallback<ProductDetailResult>() {
                        @Override
                        public void onResult(ProductDetailResult result) {
                            details[index] = result.result;
                        }
                    }, null);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Arrays.asList(details).contains(null);
            }
        });
        List<String> newestFirst = new ArrayList<>();
        for (ProductDetailResult.ProductDetailInfo detail : details) {
            ProductDao.addWishlist(detail);
            newestFirst.add(0, detail.productTitle);
        }
        open(R.string.menu_wishlist, R.id.wishlist_list);
        assertEquals(newestFirst.subList(0, 10), titles());
        pullFromEnd();
        assertEquals(newestFirst, titles());

        tap(2);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1010", product.getStringExtra("productId"));

        // the newer entry of the product that is there twice, and one more
        chooseAndDelete(R.id.menu_select_all, R.id.menu_remove, 1, 4);
        newestFirst.remove(3);
        newestFirst.remove(0);
        assertEquals(newestFirst, titles());
        open(R.string.menu_wishlist, R.id.wishlist_list);
        assertEquals(newestFirst, titles());
        assertEquals(details[0].productTitle, newestFirst.get(newestFirst.size() - 1));
    }

    private static void saveFavorite(String title, String url) {
        FavoritesInfo info = new FavoritesInfo();
        info.imagePath = "";
        info.targetUrl = url;
        info.title = title;
        ProductDao.addFavorite(info);
    }

    /** Opens the list from the drawer, by way of Home so that the same list opens anew. */
    private void open(int title, int listId) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuItemsContainer);
        for (int item : new int[]{R.string.menu_home, title}) {
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView text = (TextView) menu.getChildAt(i).findViewById(R.id.title);
                if (text != null && text.getText().toString().equals(main.getString(item))) {
                    menu.getChildAt(i).performClick();
                }
            }
            // home asks for its first waterfall page 3 s after it starts, and fails once it is gone
            ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        }
        assertEquals(main.getString(title), main.getSupportActionBar().getTitle());
        list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
    }

    /** The first text of each row as shown, scrolling down the list. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int position = 1; position < list.getCount(); position++) {
            titles.add(texts(row(position)).get(0));
        }
        return titles;
    }

    private View row(int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(int position) {
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
    }

    private void menu(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags up past the end of the list, which loads the next page. */
    private void pullFromEnd() {
        row(list.getCount() - 1);
        View pull = (View) list.getParent();
        int count = list.getCount();
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(list.getCount() > count);
    }

    /**
     * A long press starts the action mode with its row checked, a tap toggles a row, select all
     * checks all and, pressed again, unchecks all and ends the mode; then the rows at positions
     * are chosen (long press on the first) and deleted.
     */
    private void chooseAndDelete(int selectAll, int delete, int... positions) {
        MultiChoiceBaseAdapter adapter = (MultiChoiceBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        row(positions[0]).performLongClick();
        assertEquals(Collections.singleton(positions[0] - 1L), adapter.getCheckedItems());
        tap(positions[1]);
        assertEquals(2, adapter.getCheckedItems().size());
        tap(positions[1]);
        assertEquals(Collections.singleton(positions[0] - 1L), adapter.getCheckedItems());
        menu(selectAll);
        assertEquals(adapter.getCount(), adapter.getCheckedItems().size());
        menu(selectAll);
        assertTrue(adapter.getCheckedItems().isEmpty());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));

        row(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) {
            tap(positions[i]);
        }
        assertEquals(positions.length, adapter.getCheckedItems().size());
        menu(delete);
        assertEquals("Delete Success!", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(adapter, "actionMode"));
    }
}
