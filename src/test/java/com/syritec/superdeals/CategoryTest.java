/*
 * Tests the category screen against a stub server whose data is widened for one category. The
 * tests cover opening it from the drawer or a link, choosing the tab from the link, paging the
 * grid on scroll, reloading on a pull, and the error view with retry. Helpers open activities
 * through UrlRouter, find a page's grid among the pager's child fragments, scroll by running
 * frames on the looper's clock, and read the adapter's products by reflection. serveBigCategory
 * runs after AppTestBase has started its server and replaces it, so every test here uses the
 * widened data.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.Product;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.DealsServer;
import unnamed.CategoryProductFragment;
import unnamed.UrlRouter;

import static com.syritec.superdeals.HomeFragmentTest.insertions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppTestBase {
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * The widened products array, kept so that tests can work out the expected ids and their
     * order.
     */
    private static JsonNode products;

    /** Serves the stub data with a copy of every product put in category 509, so that it fills pages. */
    @BeforeClass
    public static void serveBigCategory() throws Exception {
        // Stops the base class's server first; AppTestBase's @AfterClass later stops the
        // replacement, because it reads the same static field.
        server.stop();
        File from = new File("stubs/server/data"), data = Files.createTempDirectory("deals").toFile();
        for (String name : new String[]{"categories.json", "home.json", "misc.json"}) {
            Files.copy(new File(from, name).toPath(), new File(data, name).toPath());
        }
        JsonNode root = mapper.readTree(new File(from, "products.json"));
        products = root.get("products");
        // Iterates over a copy because the loop adds to products itself. Each copy gets the id "9"
        // followed by the original id (123 becomes 9123) and category 509.
        for (JsonNode p : products.deepCopy()) {
            ((ArrayNode) products).add(((ObjectNode) p.deepCopy()).put("id", "9" + p.get("id").asText()).put("cat", "509"));
        }
        mapper.writeValue(new File(data, "products.json"), root);
        // Set only around this start and cleared right after, so the temporary directory does not
        // stay a system property for later test classes.
        System.setProperty("stubserver.data", data.getPath());
        server = DealsServer.start(0);
        System.clearProperty("stubserver.data");
    }

    /** Opens the in-app link from a plain activity and starts the activity it leads to. */
    static <T extends Activity> T open(Class<T> type, String link) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the route only records the started intent. The helper checks that the
        // intent names the expected class, then builds that activity from it.
        UrlRouter.route(null, from, link, null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the drawer item of MainActivity that has the title. */
    static void tapDrawerItem(MainActivity main, int title) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuItemsContainer);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Matches on the item's visible text, so the title must be shown. Every matching item
            // is clicked, not just the first.
            if (texts(menu.getChildAt(i)).contains(main.getString(title))) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** The grid of the category's page, once the pager has made it. */
    private static RecyclerView grid(final CategoryActivity activity, final String categoryId) {
        // One-element array so that the anonymous Callable can hand the found grid back.
        final RecyclerView[] found = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment category = activity.getSupportFragmentManager().findFragmentByTag("categoryViewFragment");
                for (Fragment f : category.getChildFragmentManager().getFragments()) {
                    // Counts only a fragment for this category whose view exists; the pager may
                    // not have made that page yet, so the search repeats inside waitFor.
                    if (f instanceof CategoryProductFragment && categoryId.equals(f.getArguments().getString("categoryId")) && f.getView() != null) {
                        found[0] = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static int currentTab(CategoryActivity activity) {
        // Runs the looper for 100 ms before reading the pager, so a pending tab change has been
        // applied.
        pass(100);
        return ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem();
    }

    /** Scrolls the grid to the item, running frames on the looper's clock until it comes to rest. */
    static void scrollTo(RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
        // Runs at least 5 frames so the scroll has started before the idle check. Runs at most 300
        // frames, about 4.8 s of looper time, so a scroll that never settles cannot hang the test.
        for (int i = 0; i < 300 && (i < 5 || list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Scrolls the grid back to its top and drags it down, as a pull does. */
    static void pull(RecyclerView list) throws Exception {
        scrollTo(list, 0);
        ViewGroup swipe = (ViewGroup) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Sends a down at y 0, a move every 30 px and an up at y 600, which is 21 events, all
        // stamped with the same time.
        for (int y = 0; y <= 600; y += 30) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // The spinner's move ends in View.onAnimationEnd, which only drawing calls: call it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Takes whichever of the parent's first two children is not the grid.
        end.invoke(swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0));
    }

    /** The products that the grid holds. */
    @SuppressWarnings("unchecked")
    static List<Product> products(RecyclerView list) throws Exception {
        // Reads the adapter's private field named products, so renaming that field breaks these
        // tests.
        Field field = list.getAdapter().getClass().getDeclaredField("products");
        field.setAccessible(true);
        return (List<Product>) field.get(list.getAdapter());
    }

    static void waitForCount(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    static void waitForVisible(final View view) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void assertIds(List<String> expected, RecyclerView list) throws Exception {
        // Waits for the item count first, so the ids are compared only after the expected page has
        // arrived.
        waitForCount(list, expected.size());
        List<String> ids = new ArrayList<>();
        for (Product p : products(list)) {
            ids.add(p.productId);
        }
        assertEquals(expected, ids);
    }

    @Test
    public void drawerCategoryShowsEveryCategoryTabFirstSelected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawerItem(main, R.string.menu_category);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> names = new ArrayList<>();
        for (JsonNode c : mapper.readTree(new File("src/main/assets/category.json")).get("result")) {
            names.add(c.get("categoryName").asText());
        }
        assertEquals(names, texts(activity.findViewById(R.id.tabs)));
        assertEquals(0, currentTab(activity));
        // The first tab's grid must show one stub product and not the other, so it holds only its
        // own category's items.
        final RecyclerView list = grid(activity, "100003109");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("Floral Summer Dress");
            }
        });
        assertFalse(texts(list).contains("Slim Fit Oxford Shirt"));
        // The toolbar's home item must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkSelectsTabOfItsIdOrFirstWhenUnknown() {
        // The known id 509 selects the tab at index 2; an unknown id falls back to index 0.
        assertEquals(2, currentTab(open(CategoryActivity.class, "superdeals://app/category?to=509")));
        assertEquals(0, currentTab(open(CategoryActivity.class, "superdeals://app/category?to=99999")));
    }

    @Test
    public void endOfGridAppendsNextPageAndPullReloadsFirstPage() throws Exception {
        RecyclerView list = grid(open(CategoryActivity.class, "superdeals://app/category?to=509"), "509");
        List<JsonNode> inCategory = new ArrayList<>();
        for (JsonNode p : products) {
            if (p.get("cat").asText().equals("509")) {
                inCategory.add(p);
            }
        }
        // odd days of the month sort by seller rating
        if (Calendar.getInstance().get(Calendar.DATE) % 2 == 1) {
            // Sorts by sellerRate, highest first. Collections.sort is stable, so products with
            // equal rates keep their file order, and the expected ids assume that order.
            Collections.sort(inCategory, new Comparator<JsonNode>() {
                public int compare(JsonNode a, JsonNode b) {
                    return Double.compare(b.get("sellerRate").asDouble(), a.get("sellerRate").asDouble());
                }
            });
        }
        List<String> expected = new ArrayList<>();
        for (JsonNode p : inCategory) {
            expected.add(p.get("id").asText());
        }
        // The first page holds 20 products; scrolling to the last of them, index 19, must append
        // the next 20.
        assertIds(expected.subList(0, 20), list);
        // Recording starts here. The final check expects the append as "20+20" and the reload
        // after the pull as "0+20".
        List<String> inserted = insertions(list);
        scrollTo(list, 19);
        assertIds(expected.subList(0, 40), list);
        pull(list);
        list.scrollBy(0, 500); // before the first page is back
        assertIds(expected.subList(0, 20), list);
        assertEquals(Arrays.asList("20+20", "0+20"), inserted);
    }

    @Test
    public void failureShowsErrorViewAndRetryResends() {
        // Points the product list setting at a path the stub is not expected to serve, so the
        // first load fails.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "listPromotionProductApi", baseUrl() + "/api/none");
        RecyclerView list = grid(open(CategoryActivity.class, "superdeals://app/category"), "100003109");
        View error = ((View) list.getParent().getParent()).findViewById(R.id.error_view);
        waitForVisible(error);
        // Clears the setting before the retry so that the second request succeeds, which the count
        // of 7 then checks.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "listPromotionProductApi", "");
        error.findViewById(R.id.btn_retry).performClick();
        waitForCount(list, 7);
        assertEquals(View.GONE, error.getVisibility());
    }
}
