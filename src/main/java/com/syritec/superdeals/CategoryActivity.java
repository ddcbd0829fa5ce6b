/*
 * Sets the shared container layout and the toolbar, then, on first creation only, adds a
 * CategoryFragment whose "selCategoryId" argument comes from the intent's "to" extra.
 */
package com.syritec.superdeals;

import android.os.Bundle;

import unnamed.CategoryFragment;

/**
 * Hosts CategoryFragment; the intent's "to" (a category id) selects the first page shown.
 */
public class CategoryActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setUpToolbar(getString(R.string.menu_category));

        // After a restore, the fragment manager re-creates the old fragment with its saved
        // arguments; replacing it here would throw away its state.
        if (savedInstanceState == null) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle args = new Bundle();
            // Without a "to" extra the argument is null.
            args.putString("selCategoryId", getIntent().getStringExtra("to"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "categoryViewFragment").commit();
        }
    }

    @Override
    public String getScreenName() {
        return "page_category_ac";
    }
}
