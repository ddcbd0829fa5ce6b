// Stand-in: replaces Google Play services' campaign (install referrer) broadcast receiver.
// It writes the intent's "referrer" extra to the log (tag "Analytics").
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.i("Analytics", "campaign action=" + intent.getAction()
                + " referrer=" + intent.getStringExtra("referrer"));
    }
}
