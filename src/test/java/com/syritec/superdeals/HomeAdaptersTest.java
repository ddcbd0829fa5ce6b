/*
 * Checks, under Robolectric, which view holder each floor view-type string gets in the home feed
 * adapter and in the floor page adapter. holders creates and binds one row per type in a
 * two-column staggered grid, records the holder class names in order, and checks span and titles
 * along the way. expected builds the list those names are compared against. A separate test binds
 * one reused holder to two floors to check that a slot's visibility follows the number of floor
 * details.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.syritec.superdeals.object.HomeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.PageFloorAdapter;
import unnamed.HomeFeedAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeAdaptersTest {
    /**
     * Seventeen types: three leading types, nine grid types, then five tail types. The second
     * "0_0" ends the list, so its holder shows how each adapter treats a repeated type in the last
     * position.
     */
    private static final String[] TYPES = {"e_b", "0_0", "0_4", "1_4", "2_4", "3_3", "4_4", "5_3", "6_2", "7_1", "8_3",
            "9_0", "p_w", "e_b_t", "x_y", "f_t", "0_0"};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by holders and by the slot test. JUnit creates a new test instance for each test, so
     * this list starts empty every time.
     */
    private final List<HomeData.Floor> floors = new ArrayList<>();

    /** The holder classes that the adapter creates for TYPES; titled grid rows must show their title. */
    private List<String> holders(RecyclerView.Adapter adapter, String gridHolder, int gridTitleId) {
        for (String type : TYPES) {
            HomeData.Floor floor = new HomeData.Floor();
            floor.viewType = type;
            floor.title = type;
            // One detail per floor, so holders that read floorDetails have an entry to bind.
            floor.floorDetails = Arrays.asList(new HomeData.FloorDetail());
            floors.add(floor);
        }
        RecyclerView list = new RecyclerView(activity);
        // A two-column staggered grid, so each row either spans both columns or takes one column.
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // Creating from getItemViewType(i) and then binding at position i is what the list
            // itself would do, without needing a layout pass.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(holder.getClass().getSimpleName());
            // only product cards share the width with another column
            assertEquals(!out.get(i).equals("ProductCardHolder"),
                    ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).isFullSpan());
            // Only the grid holder class named by the caller shows the floor title. Each title was
            // set to its type string, so row i must show TYPES[i].
            if (out.get(i).equals(gridHolder)) {
                assertEquals(TYPES[i], HomeFragmentTest.text(holder.itemView, gridTitleId));
            }
        }
        return out;
    }

    /**
     * For example, expected("A","B","C","G","T1","T2") gives A, B, C, nine copies of G, then T1
     * and T2, which is 14 entries. The tests pass five tail names so the total matches the 17
     * TYPES.
     */
    private static List<String> expected(String search, String banner, String cells, String grid, String... tail) {
        List<String> out = new ArrayList<>(Arrays.asList(search, banner, cells));
        out.addAll(Collections.nCopies(9, grid));
        out.addAll(Arrays.asList(tail));
        return out;
    }

    @Test
    public void homePageAdapterMapsViewTypesAndMakesLastRowTheFooter() {
        // Here "0_4" maps to FloorGridHolder along with the nine grid types and "p_w" to the one
        // product card. Both "f_t" and the final repeated "0_0" map to FooterHolder.
        assertEquals(expected("SearchHolder", "BannerHolder", "FloorGridHolder", "FourGridHolder",
                "ProductCardHolder", "KeywordsHolder", "EmptyHolder", "FooterHolder", "FooterHolder"),
                holders(new HomeFeedAdapter(activity, floors), "FourGridHolder", R.id.floorTitle));
    }

    @Test
    public void floorPageAdapterMapsViewTypesWithoutKeywords() {
        // In the floor adapter "0_4" gets its own FourItemHolder, and "e_b_t" falls to EmptyHolder
        // just as "x_y" does. The final "0_0" becomes a second BannerHolder rather than a footer.
        assertEquals(expected("SearchHolder", "BannerHolder", "FourItemHolder", "FloorGridHolder",
                "ProductCardHolder", "EmptyHolder", "EmptyHolder", "FooterHolder", "BannerHolder"),
                holders(new PageFloorAdapter(activity, floors), "FloorGridHolder", R.id.tv_card));
    }

    @Test
    public void floorPageSlotHiddenForOneDetailShowsForFour() {
        // The adapter is built on the still-empty list, and the two floors are appended afterwards
        // at positions 0 and 1.
        PageFloorAdapter adapter = new PageFloorAdapter(activity, floors);
        for (int details : new int[]{1, 4}) {
            HomeData.Floor floor = new HomeData.Floor();
            floor.viewType = "0_4";
            // nCopies repeats a single FloorDetail instance, so the only difference between the
            // two floors is the detail count, 1 or 4.
            floor.floorDetails = Collections.nCopies(details, new HomeData.FloorDetail());
            floors.add(floor);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // One holder is created for position 0's type and bound to both positions, as a recycled
        // row would be. Binding position 1 after position 0 therefore also checks that the views
        // are made visible again, not only hidden.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        for (int i = 0; i < 2; i++) {
            adapter.bindViewHolder(holder, i);
            for (int id : new int[]{R.id.item_four, R.id.item_four_text, R.id.item_four_image}) {
                assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
            }
        }
    }
}
