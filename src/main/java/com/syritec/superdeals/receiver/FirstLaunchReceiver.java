package com.syritec.superdeals.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.syritec.superdeals.SuperDealApp;

import unnamed.cp;
import unnamed.cr;
import unnamed.cs;

/**
 * Reacts only to PACKAGE_FIRST_LAUNCH and reports a referrer string through trackEvent.
 */
public class FirstLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) {
                final cp client = cp.a(context).a();
                // The result arrives through the cr callback, not as a return value.
                client.a(new cr() { //Connect the referrer API client
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(int responseCode) {
                        // Only response code 0 reads and tracks the referrer; any other code skips
                        // straight to client.a().
                        switch (responseCode) {
                            case 0:
                                try {
                                    // Successfully connected, retrieve referrer
                                    cs response = client.b();
                                    String referrerUrl = response.a();
                                    response.b();
                                    response.c();

                                    SuperDealApp.getInstance().trackEvent("dataAnalytics", "aidlReferrer", referrerUrl);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Runs after the switch for every response code, including failures.
                        client.a();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
