package com.syritec.superdeals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import unnamed.FeaturedProductsFragment;
import unnamed.PromotionApiFragment;

/**
 * Hosts a promotion's product list: FeaturedProductsFragment when the intent names a
 * "promotionType", otherwise PromotionApiFragment with "title", "api" and "promotionId".
 */
public class PromotionActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String title = getIntent().getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        }

        if (savedInstanceState == null) {
            Fragment fragment;
            Bundle args = new Bundle();
            args.putString("title", title);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("promotionType"))) {
                fragment = new FeaturedProductsFragment();
            } else {
                fragment = new PromotionApiFragment();
                args.putString("api", getIntent().getStringExtra("api"));
                args.putString("promotionId", getIntent().getStringExtra("promotionId"));
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "promotionFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "page_promotion_ac";
    }
}
