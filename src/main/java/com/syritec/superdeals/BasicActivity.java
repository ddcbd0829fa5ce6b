package com.syritec.superdeals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.PageNameProvider;
import unnamed.ThemeHelper;

/**
 * Base of the app's activities: applies the chosen theme before the views exist, and names the
 * screen for tracking through getScreenName().
 */
public class BasicActivity extends AppCompatActivity implements PageNameProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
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
