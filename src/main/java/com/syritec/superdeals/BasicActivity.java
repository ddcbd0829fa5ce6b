/*
 * Every screen passes through onCreate here, so the theme is set before any subclass inflates its
 * layout. setUpToolbar must be called after setContentView, because it looks up R.id.toolbar in
 * the layout. The up arrow is sent to onBackPressed, and getPageName forwards to getScreenName, so
 * a subclass only overrides that one method.
 */
package com.syritec.superdeals;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import unnamed.PageNameProvider;
import unnamed.ThemeHelper;

/**
 * Base of the app's activities: applies the chosen theme before the views exist, and names the
 * screen for tracking through getScreenName().
 */
public class BasicActivity extends AppCompatActivity implements PageNameProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which creates the window with the theme that is current
        // at that moment.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Installs the layout's toolbar as the action bar, with an up button and the title (the app
     * name when the title is empty).
     */
    protected void setUpToolbar(String title) {
        // The layout set by the caller must contain R.id.toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    /**
     * Up goes back; screens that move otherwise on up handle it themselves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id that the up arrow reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tracked screen name; empty (not tracked) unless a subclass names it.
     */
    public String getScreenName() {
        return "";
    }

    @Override
    public String getPageName() {
        return getScreenName();
    }
}
