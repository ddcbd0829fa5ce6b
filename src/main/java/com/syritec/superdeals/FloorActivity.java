/*
 * Uses the same container pattern: the intent's "title" names the toolbar, falling back to the app
 * name when empty, and together with "api" becomes the fragment's arguments, passed only on first
 * creation.
 */
package com.syritec.superdeals;

import android.os.Bundle;

import unnamed.PageFloorFragment;

/**
 * Hosts PageFloorFragment with the intent's "title" and "api" (the floors' address).
 */
public class FloorActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        String title = getIntent().getStringExtra("title");
        setUpToolbar(title);

        // Skipped on restore, because the fragment manager brings back the old fragment together
        // with its arguments.
        if (savedInstanceState == null) {
            PageFloorFragment fragment = new PageFloorFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("api", getIntent().getStringExtra("api"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "pageFloorFragment").commit();
        }
    }

    @Override
    public String getScreenName() {
        return "page_floor_ac";
    }
}
