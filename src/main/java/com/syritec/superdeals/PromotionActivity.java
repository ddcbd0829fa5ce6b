/*
 * On first creation only, picks one of two fragments by whether "promotionType" is non-empty. Both
 * get "title"; PromotionApiFragment also gets "api" and "promotionId". Both are added under the
 * tag "promotionFragment", so a lookup by that tag finds whichever one was chosen.
 */
package com.syritec.superdeals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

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
        String title = getIntent().getStringExtra("title");
        setUpToolbar(title);

        // On restore, the fragment manager brings back the fragment that was chosen earlier, with
        // its arguments.
        if (savedInstanceState == null) {
            Fragment fragment;
            Bundle args = new Bundle();
            args.putString("title", title);
            // Only emptiness decides here; the type's value is not passed on, so
            // FeaturedProductsFragment receives only the title.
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
    public String getScreenName() {
        return "page_promotion_ac";
    }
}
