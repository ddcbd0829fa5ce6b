/*
 * Checks MainActivity's navigation drawer: its rows, titles, icons and highlight, opening from the
 * toolbar and closing on back. It also checks switching the content fragment and title, starting
 * other screens with one analytics log entry each, and applying window insets to the header.
 * startMain opens a fresh activity before each test and keeps the row container in menu. The
 * click, highlight and hits helpers all address rows by their index in menu.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritec.ui.widget.DrawerArrowDrawable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import unnamed.FavoritesFragment;
import unnamed.HistoryFragment;
import unnamed.HomeFragment;
import unnamed.WishlistFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainDrawerTest extends AppTestBase {
    private MainActivity main;
    private ViewGroup menu;

    @Before
    public void startMain() {
        main = openMain();
        menu = (ViewGroup) main.findViewById(R.id.menuItemsContainer);
    }

    @Test
    public void drawerListsItemsOpensFromIconAndClosesOnBack() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        assertEquals("Super Deals", toolbar.getTitle());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        // A null title marks a row with no title view; its icon entry is 0 and is not checked. The
        // last row has an empty title and the menu_empty icon. These indexes are the ones that
        // click(row) uses in the other tests.
        String[] titles = {"Home", "Categories", "History", "Wishlist", "Favorites", null, "Settings", "Share", null, ""};
        int[] icons = {R.drawable.ic_home_black_24px, R.drawable.ic_view_list_black_24px, R.drawable.ic_history_black_24px,
                R.drawable.ic_favorite_black_24px, R.drawable.ic_grade_black_24px, 0, R.drawable.ic_settings_black_18px,
                R.drawable.ic_share_black_24px, 0, R.drawable.menu_empty};
        assertEquals(titles.length, menu.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.title);
            if (titles[i] == null) {
                assertNull(title);
                continue;
            }
            assertEquals(titles[i], title.getText().toString());
            ImageView icon = (ImageView) menu.getChildAt(i).findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // At start, only Home, row 0, is drawn in the selected text colour.
        assertHighlighted(0);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Every ImageButton child of the toolbar is clicked, so the navigation button is reached
        // without depending on its child index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer; the second one finishes the activity.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsSwitchContentOrOpenScreens() {
        Fragment home = content();
        assertTrue(home instanceof HomeFragment);
        // Clicking Home while home is shown keeps the same fragment instance.
        click(0);
        assertSame(home, content());

        // Clearing the log first makes hits count only entries from the clicks below.
        ShadowLog.clear();
        click(2);
        assertTrue(content() instanceof HistoryFragment);
        assertEquals("History", main.getSupportActionBar().getTitle());
        assertHighlighted(2);
        // History is clicked twice, yet exactly one analytics entry matches.
        click(2);
        assertEquals(1, hits("category=homePage action=history label=click"));

        click(3);
        assertTrue(content() instanceof WishlistFragment);
        assertEquals("Wishlist", main.getSupportActionBar().getTitle());
        click(4);
        assertTrue(content() instanceof FavoritesFragment);
        assertEquals("Favorites", main.getSupportActionBar().getTitle());
        click(0);
        assertTrue(content() instanceof HomeFragment);
        assertEquals("Super Deals", main.getSupportActionBar().getTitle());

        // Categories, Settings and Share start activities instead of replacing the content, and
        // each logs one matching analytics entry.
        click(1);
        assertEquals(CategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, hits("category=homePage action=category label=click"));
        click(6);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, hits("category=homePage action=setting label=click"));
        click(7);
        // Share goes through a chooser that wraps an ACTION_SEND intent whose text ends with "id="
        // and the package name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
        assertEquals(1, hits("category=menuPage action=share label=click"));
    }

    @Test
    public void scrimInsetsMoveTheDrawerHeader() {
        // Two views looked up by raw numeric id; only their top margin and height are compared
        // after the insets are applied.
        View top = main.findViewById(2131558758);
        View bottom = main.findViewById(2131558756);
        int header = main.getResources().getDimensionPixelSize(com.syritec.ui.R.dimen.global_menu_header_height);
        View drawer = main.findViewById(R.id.drawer_layout);
        // A 48 px top system-window inset is applied before an exact 1080×1920 measure. The top
        // view then gets a 48 px top margin, and the bottom view gets the header height plus 48.
        drawer.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build());
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(48, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);
        assertEquals(header + 48, bottom.getLayoutParams().height);
    }

    /** Runs the drawer's slide to its end: frames drawn as the screen would, on the looper's clock. */
    private void settle() {
        // The 1×1 bitmap only gives draw a target. Sixty steps of 16 ms advance the looper clock
        // about 960 ms, and the decor view is drawn after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private void click(int row) {
        menu.getChildAt(row).performClick();
        // Running the main looper until idle carries out the queued work from the click before the
        // caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void assertHighlighted(int row) {
        // The selected colour comes from resources and is compared with each row's current text
        // colour. Rows without a title view are skipped.
        int selected = main.getResources().getColor(R.color.navdrawer_text_color_selected);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                assertEquals("row " + i, i == row, title.getCurrentTextColor() == selected);
            }
        }
    }

    /**
     * Counts messages under the tag "Analytics" that contain text, so the same event logged twice
     * counts as 2.
     */
    private static int hits(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
