/*
 * Base activity for screens that share the toolbar and the left navigation drawer. setContentView
 * installs the layout's toolbar as the action bar. onPostCreate, which runs after subclasses have
 * set their layout, wires the drawer, its status-bar insets and the menu. The menu is a list of
 * item ids that index menuTitles and menuIcons, with 8 drawn as a divider; menuViews holds one
 * view per list entry in the same order. A click on an item either swaps a fragment into
 * R.id.content or starts another activity, logs an analytics event for most items, re-highlights
 * the menu and closes the drawer.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritec.common.android.AndroidUtils;
import com.syritec.ui.widget.DrawerArrowDrawable;
import com.syritec.ui.widget.ScrimInsetsLayout;

import java.util.ArrayList;

import unnamed.FavoritesFragment;
import unnamed.HistoryFragment;
import unnamed.HomeFragment;
import unnamed.MenuDividerHelper;
import unnamed.WishlistFragment;

public abstract class SuperDealsBaseActivity extends BasicActivity {
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private DrawerArrowDrawable drawerArrow;

    /**
     * Menu item id (not list position) of the highlighted entry; starts at 0, the home item.
     */
    private int selectedItem = 0;
    private ViewGroup menuContainer;
    /**
     * Parallel to menuItems: menuViews[i] is the view for menuItems.get(i). Stays null if the
     * layout has no menu container.
     */
    private View[] menuViews = null;
    // menu item ids, in display order; 8 is a divider
    private ArrayList<Integer> menuItems = new ArrayList<Integer>();
    /**
     * Indexed by menu item id 0 to 7; menuIcons uses the same ids, so both arrays must keep the
     * same order.
     */
    private static final int[] menuTitles = {
            R.string.menu_home,
            R.string.menu_category,
            R.string.menu_wishlist,
            R.string.menu_favorites,
            R.string.menu_history,
            R.string.menu_setting,
            R.string.menu_share,
            R.string.menu_empty
    };

    private static final int[] menuIcons = {
            R.drawable.ic_home_black_24px,
            R.drawable.ic_view_list_black_24px,
            R.drawable.ic_favorite_black_24px,
            R.drawable.ic_grade_black_24px,
            R.drawable.ic_history_black_24px,
            R.drawable.ic_settings_black_18px,
            R.drawable.ic_share_black_24px,
            R.drawable.menu_empty
    };
    private HomeFragment homeFragment;
    private WishlistFragment wishlistFragment;
    public FavoritesFragment favoritesFragment;
    public HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Only takes effect when an action bar already exists at this point; the toolbar set
            // up in setContentView gets its navigation icon in initDrawer.
            ab.setDisplayHomeAsUpEnabled(true);
        }
        drawerArrow = new DrawerArrowDrawable(getResources());
        // Sets the application's screenType from resources each time a subclass is created.
        SuperDealApp.getInstance().initScreenType();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected Toolbar getActionBarToolbar() {
        // The lookup and setSupportActionBar happen once a toolbar is found; later calls return
        // the cached one, while a null result is looked up again on the next call.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must be inflated first for the toolbar lookup to find anything.
        getActionBarToolbar();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so the layout and the toolbar set through
        // setContentView already exist when the drawer is wired.
        initDrawer();
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without R.id.drawer_layout get no drawer, and the menu is never built.
        if (drawerLayout != null) {
            ScrimInsetsLayout scrimInsetsLayout = (ScrimInsetsLayout) drawerLayout.findViewById(R.id.scrimInsetsFrameLayout);
            // toolbar is only set if getActionBarToolbar ran, normally through setContentView;
            // otherwise the drawer opens only by swipe.
            if (toolbar != null) {
                toolbar.setNavigationIcon(drawerArrow);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                });
            }
            if (scrimInsetsLayout != null) {
                // The callback pushes the header content below the top inset and grows the
                // background to cover it. For example, a 150 px header with a 75 px status-bar
                // inset gives a 75 px top margin and a 225 px background.
                final View topView = findViewById(R.id.navdrawer_header_content);
                final View bottomView = findViewById(R.id.navdrawer_header_background);
                final int headerHeight = getResources().getDimensionPixelSize(com.syritec.ui.R.dimen.global_menu_header_height);

                scrimInsetsLayout.setOnInsetsCallback(new ScrimInsetsLayout.OnInsetsCallback() {
                    @Override
                    public void onInsetsChanged(Rect insets) {
                        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                        topParams.topMargin = insets.top;
                        topView.setLayoutParams(topParams);

                        ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
                        bottomParams.height = headerHeight + insets.top;
                        bottomView.setLayoutParams(bottomParams);
                    }
                });
            }

            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    Log.e("SuperDealsBaseActivity","DrawerOpened");
                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // populate the nav drawer with the correct items
            populateMenuItems();
        }
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Display order is home, category, history, wishlist, favorites, divider, setting, share,
     * divider, then the menu_empty item. The numbers are ids into menuTitles and menuIcons, not
     * positions.
     */
    private void populateMenuItems() {
        menuItems.clear();
        menuItems.add(0);
        menuItems.add(1);
        menuItems.add(4);
        menuItems.add(2);
        menuItems.add(3);
        menuItems.add(8);
        menuItems.add(5);
        menuItems.add(6);
        menuItems.add(8);
        menuItems.add(7);
        buildMenuViews();
    }

    // builds nav drawer menu views from the selected menu items
    // (maintains them in the menuViews array)
    private void buildMenuViews() {
        // Without the container the method returns early and menuViews keeps its previous value.
        menuContainer = (ViewGroup) findViewById(R.id.menuItemsContainer);
        if (menuContainer == null) {
            return;
        }
        menuViews = new View[menuItems.size()];
        // Clearing first lets the menu be rebuilt without duplicating views.
        menuContainer.removeAllViews();

        int i = 0;
        for (int menuItem : menuItems) {
            menuViews[i] = createMenuView(menuItem, menuContainer);
            menuContainer.addView(menuViews[i]);
            ++i;
        }
    }

    // creates a single menu view for the given menu item
    private View createMenuView(final int position, ViewGroup container) {
        View actionView;
        int layout;
        // position is a menu item id, and id 8 selects the divider layout.
        layout = position == 8 ? R.layout.navdrawer_item_divider : R.layout.navdrawer_item;

        actionView = getLayoutInflater().inflate(layout, container, false);
        if (isDividerItem(position)) {
            MenuDividerHelper.apply(actionView);
        } else {
            ImageView iconView = (ImageView) actionView.findViewById(R.id.icon);
            TextView titleView = (TextView) actionView.findViewById(R.id.title);
            // Ids outside the arrays give 0, which hides the icon; the ids used in
            // populateMenuItems all fall within 0 to 7.
            int iconId = position >= 0 && position < menuIcons.length ? menuIcons[position] : 0;
            int titleId = position >= 0 && position < menuTitles.length ? menuTitles[position] : 0;

            final boolean hasIcon = iconId > 0;
            iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            if (hasIcon) {
                iconView.setImageResource(iconId);
            }

            titleView.setText(getString(titleId));
            // Initial styling compares the id with selectedItem, so the home item starts
            // highlighted.
            updateMenuItemState(actionView, position, false);

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuItemSelected(position);
                }
            });
        }
        return actionView;
    }

    // updates the state (color, background, etc) of a menu item
    // (tells whether it is selected ot not)
    private void updateMenuItemState(View actionView, int position, boolean firstCall) {
        // if this is a divider, there isn't anything to do here
        if (isDividerItem(position)) {
            return;
        }

        ImageView iconView = (ImageView) actionView.findViewById(R.id.icon);
        TextView titleView = (TextView) actionView.findViewById(R.id.title);

        // firstCall forces the selected look regardless of selectedItem; highlightMenuItem uses it
        // for the clicked entry.
        boolean selected = firstCall || position == selectedItem;

        titleView.setTextColor(selected
                ? getResources().getColor(R.color.navdrawer_text_color_selected)
                : getResources().getColor(R.color.navdrawer_text_color));

        if (selected) {
            actionView.setBackgroundResource(R.drawable.selected_navdrawer_item_background);
        } else {
            actionView.setBackgroundResource(R.drawable.unselected_navdrawer_item_background);
        }

        iconView.setColorFilter(selected
                ? getResources().getColor(R.color.navdrawer_text_color_selected)
                : getResources().getColor(R.color.navdrawer_icon_tint));
    }

    private boolean isDividerItem(int position) {
        return position == 8;
    }

    // handles a click on a menu item
    private void onMenuItemSelected(int position) {
        // Clicking the already selected id does nothing. Items that open another activity or share
        // (1, 5, 6) are recorded in selectedItem too, so tapping one of them again is ignored
        // until another item is chosen.
        if (this.selectedItem == -1 || this.selectedItem != position) {
            this.selectedItem = position;
            // Id 7 has no branch below but is still highlighted and closes the drawer; dividers
            // never get here because they have no click listener.
            if (position == 6) {// share
                AndroidUtils.share(this, getString(R.string.app_name), "I found a very useful application, come to experience it! download url is: https://play.google.com/store/apps/details?id=" + getPackageName());
                SuperDealApp.getInstance().trackEvent("menuPage", "share", "click");
            } else if (position == 0) {//home
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left, com.syritec.ui.R.anim.slide_out_right);
                homeFragment = new HomeFragment();
                // If a fragment tagged categoryViewFragment exists, it is hidden in the same
                // transaction that puts a new HomeFragment into R.id.content.
                if (getSupportFragmentManager().findFragmentByTag("categoryViewFragment") != null) {
                    transaction.hide(getSupportFragmentManager().findFragmentByTag("categoryViewFragment"));
                }
                // Each selection creates a fresh fragment, and the transaction is not added to the
                // back stack, so Back leaves the activity instead of returning to the previous
                // fragment.
                transaction.replace(R.id.content, homeFragment, "homeNewFragment").commit();
            } else if (position == 5) {//settings
                startActivity(new Intent(this, SettingActivity.class));
                if (getSupportActionBar() != null) {
                    // The title changes on this activity even though SettingActivity is started on
                    // top of it.
                    getSupportActionBar().setTitle(R.string.menu_setting);
                }
                SuperDealApp.getInstance().trackEvent("homePage", "setting", "click");
            } else if (position == 3) {//favorites
                FragmentManager fragmentManager = getSupportFragmentManager();
                favoritesFragment = new FavoritesFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left, com.syritec.ui.R.anim.slide_out_right);
                transaction.replace(R.id.content, favoritesFragment, "favoritesFragment").commit();
                SuperDealApp.getInstance().trackEvent("homePage", "favorites", "click");
            } else if (position == 2) {//wishlist
                FragmentManager fragmentManager = getSupportFragmentManager();
                wishlistFragment = new WishlistFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left, com.syritec.ui.R.anim.slide_out_right);
                transaction.replace(R.id.content, wishlistFragment, "wishlistFragment").commit();
                SuperDealApp.getInstance().trackEvent("homePage", "wishlist", "click");
            } else if (position == 1) {//category
                startActivity(new Intent(this, CategoryActivity.class));
                SuperDealApp.getInstance().trackEvent("homePage", "category", "click");

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.menu_category);
                }
            } else if (position == 4) {//history
                FragmentManager fragmentManager = getSupportFragmentManager();
                historyFragment = new HistoryFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left, com.syritec.ui.R.anim.slide_out_right);
                transaction.replace(R.id.content, historyFragment, "historyFragment").commit();
                SuperDealApp.getInstance().trackEvent("homePage", "history", "click");
            }
            // highlight the selected item, and close the drawer
            highlightMenuItem(position);
            closeDrawer();
        }
    }

    private void highlightMenuItem(int position) {
        int i = 0;
        for (int menuItem : menuItems) {
            // Compares the clicked id with each list entry. The match is forced selected; the rest
            // are styled against selectedItem, which already equals position, so they render
            // unselected. Dividers return early inside updateMenuItemState.
            if (position == menuItems.get(i)) {
                updateMenuItemState(menuViews[i], position, true);
            } else {
                updateMenuItemState(menuViews[i], menuItem, false);
            }
            ++i;
        }
    }
}
