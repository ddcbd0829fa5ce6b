/*
 * Extends the analytics library's campaign receiver so the library still processes every
 * broadcast, then reports the "referrer" extra of install-referrer broadcasts as an app analytics
 * event. Any exception, from the library or from the code here, is printed and swallowed so the
 * broadcast ends quietly.
 */
package com.syritec.superdeals.receiver;

import android.content.Context;
import android.content.Intent;

import com.syritec.superdeals.SuperDealApp;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class MyReferrerReceiver extends CampaignTrackingReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Called first, so the library sees every intent before the install-referrer filter below.
            super.onReceive(context, intent);
            if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getStringExtra("referrer");
                // A broadcast without a "referrer" extra is still seen by the library, but no app
                // event is tracked for it.
                if (referrer != null) {
                    SuperDealApp.getInstance().trackEvent("dataAnalytics", "referrer", referrer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
