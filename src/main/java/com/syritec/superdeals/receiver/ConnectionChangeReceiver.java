/*
 * Tracks connectivity in a persisted "isNoConnect" flag and reschedules the update alarm when the
 * device comes back online after being offline. The flag is set on every broadcast that finds no
 * usable network. It is cleared on the first connected broadcast after that, so the alarm is
 * rescheduled once per offline-to-online transition rather than on every connected broadcast.
 */
package com.syritec.superdeals.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syritec.storage.SharedPreferenceUtils;

import unnamed.Logger;
import unnamed.AppUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected, while a network that is still connecting
        // already counts as connected.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        }
        // The flag is read before any write below, so it still holds the state left by the
        // previous broadcast.
        boolean hasNoConnectFlag = SharedPreferenceUtils.getBooleanSharedPreferences(context, "isNoConnect", false);
        SharedPreferenceUtils.setMultiProcessMode();
        if (isConnected) {
            if (hasNoConnectFlag) {
                SharedPreferenceUtils.setBooleanSharedPreferences(context, "isNoConnect", false);
                AppUtils.scheduleUpdateAlarm(context.getApplicationContext());
            }
        } else {
            SharedPreferenceUtils.setBooleanSharedPreferences(context, "isNoConnect", true);
        }
        Logger.log("ConnectionChangeReceiver", "onReceive");
    }
}
