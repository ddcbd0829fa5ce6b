/*
 * Puts HomeFragment into R.id.content on first creation only, so a restore keeps the existing
 * fragment. The update alarm, however, is scheduled on every creation, rotations and restores
 * included.
 */
package com.syritec.superdeals;

import android.os.Bundle;

import unnamed.AppUtils;
import unnamed.HomeFragment;

/**
 * The home screen: the drawer and toolbar of SuperDealsBaseActivity around HomeFragment.
 */
public class MainActivity extends SuperDealsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new HomeFragment(), "homeNewFragment").commit();
        }
        // starts (or replaces) the repeating push check
        AppUtils.scheduleUpdateAlarm(this);
    }

    @Override
    public String getScreenName() {
        return "page_main_ac";
    }
}
