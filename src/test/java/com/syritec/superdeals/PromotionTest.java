/*
 * Checks PromotionActivity for timeline promotion links and featured-deal links: which URL it
 * loads from, paging when scrolled to the end, and reloading on pull. It also covers the empty and
 * error views with their retry buttons, and a product click that records history and opens the
 * product page. Opening, scrolling, pulling and waiting use CategoryTest helpers.
 * HomeFragmentTest's insertions records the adapter's inserted ranges, so each test can check the
 * exact sequence of page loads.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.CategoryInfo;
import com.syritec.superdeals.object.Product;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.DealsServer;
import unnamed.ProductDao;

import static com.syritec.superdeals.CategoryTest.open;
import static com.syritec.superdeals.CategoryTest.products;
import static com.syritec.superdeals.CategoryTest.pull;
import static com.syritec.superdeals.CategoryTest.scrollTo;
import static com.syritec.superdeals.CategoryTest.waitForCount;
import static com.syritec.superdeals.CategoryTest.waitForVisible;
import static com.syritec.superdeals.HomeFragmentTest.insertions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromotionTest extends AppTestBase {

    /** The ids of the products, checked to be distinct and to have at least the discount. */
    private static Set<String> distinctIds(int leastDiscount, List<Product> products) {
        // For example, the discount "40%" is parsed as 40 and passes when leastDiscount is 40. A
        // repeated productId leaves the set smaller than the list and fails the size check. The
        // set is returned so callers can test membership.
        Set<String> ids = new HashSet<>();
        for (Product p : products) {
            ids.add(p.productId);
            assertTrue(p.discount, Integer.parseInt(p.discount.replace("%", "")) >= leastDiscount);
        }
        assertEquals(products.size(), ids.size());
        return ids;
    }

    private static String link(String query) {
        return "superdeals://app/random?" + query;
    }

    @Test
    public void promotionLinkShowsItsProductsPagesAndReloads() throws Exception {
        List<CategoryInfo> categories = SuperDealApp.getInstance().getCategories();
        categories.subList(1, categories.size()).clear(); // one category to pick from
        // "promotionUrl" points at a path the server does not serve, so the rows can only come
        // from the api parameter in the link.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "promotionUrl", baseUrl() + "/api/none");
        // The api parameter is the base URL with ":" and "/" percent-encoded, followed by
        // "/api/promotion".
        PromotionActivity activity = open(PromotionActivity.class, link("title=Flash%20Deals&api="
                + baseUrl().replace(":", "%3A") + "%2Fapi%2Fpromotion&promotionId=102"));
        assertEquals("Flash Deals", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.timeline_recyclerview);
        waitForCount(list, 10);
        // Recording begins after the first ten rows, so the first recorded range must be the
        // second page.
        List<String> inserted = insertions(list);
        scrollTo(list, 9);
        // Scrolling to position 9 loads a second page of eight, 18 rows in all. Each has a
        // discount of at least 40% and no id appears twice.
        waitForCount(list, 18);
        distinctIds(40, products(list));
        pull(list);
        list.scrollBy(0, 500); // before the first page is back
        waitForCount(list, 10);
        // The pull replaces the list with one insert of ten at 0, and the scroll made during the
        // reload adds no range of its own.
        assertEquals(Arrays.asList("10+8", "0+10"), inserted);
    }

    @Test
    public void withoutApiPromotionUrlIsAskedAndEmptyViewRetries() throws Exception {
        int port = server.getPort();
        // Stopping the server makes the first request fail. The port is kept so the restarted
        // server listens at the same base URL.
        server.stop();
        PromotionActivity activity = open(PromotionActivity.class, link("title=Summer%20Sale&promotionId=101"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.timeline_recyclerview);
        View empty = activity.findViewById(R.id.empty_view_page);
        waitForVisible(empty);
        assertEquals(View.GONE, list.getVisibility());
        server = DealsServer.start(port);
        // The empty view's action button retries the request. Afterwards the list is shown, the
        // empty view hidden, and every discount is at least 20%.
        empty.findViewById(R.id.empty_page_action_btn).performClick();
        waitForCount(list, 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        distinctIds(20, products(list));
    }

    @Test
    public void featuredLinkShowsFeaturedProductsPagedByPageNum() throws Exception {
        PromotionActivity activity = open(PromotionActivity.class, link("title=Featured%20Deals&promotionType=featured"));
        assertEquals("Featured Deals", activity.getSupportActionBar().getTitle());
        // Featured deals fill a different recycler view from the one timeline promotions use.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.featured_recycler_view);
        waitForCount(list, 10);
        List<String> inserted = insertions(list);
        scrollTo(list, 9);
        // Pages hold ten rows, so scrolling to position 9 brings rows 10 through 19.
        waitForCount(list, 20);
        assertFalse(distinctIds(0, products(list)).contains("1006")); // 1006 is not featured
        pull(list);
        list.scrollBy(0, 500); // before the first page is back
        waitForCount(list, 10);
        assertEquals(Arrays.asList("10+10", "0+10"), inserted);
    }

    @Test
    public void featuredFailureShowsErrorViewAndRetryResends() {
        // Pointing "listProductbyFeaturedList" at a path the server does not serve makes the
        // featured request fail. The preference is overwritten again before the retry click.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "listProductbyFeaturedList", baseUrl() + "/api/none");
        PromotionActivity activity = open(PromotionActivity.class, link("title=Featured%20Deals&promotionType=featured"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.featured_recycler_view);
        View error = activity.findViewById(R.id.error_view);
        waitForVisible(error);
        assertEquals(View.GONE, list.getVisibility());
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "listProductbyFeaturedList", "");
        error.findViewById(R.id.btn_retry).performClick();
        waitForCount(list, 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void productClickRecordsHistoryAndOpensProductPage() throws Exception {
        PromotionActivity activity = open(PromotionActivity.class, link("title=Flash%20Deals&promotionId=102"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.timeline_recyclerview);
        // Waits until row 0 has a holder, because its views are read directly.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        Product product = products(list).get(0);
        // The row's "cost" text shows the product's original price.
        assertEquals(product.originalPrice, HomeFragmentTest.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.cost));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click and an idle main looper, the first history entry is this product.
        assertEquals(product.productId, ProductDao.getHistory("10", "0").get(0).productId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(product.productId, next.getStringExtra("productId"));
    }
}
