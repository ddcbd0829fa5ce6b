/*
 * On the first-launch broadcast, connects to the Play install referrer service, reads the install
 * referrer string and reports it as an analytics event through the application singleton. The
 * connection is asynchronous: startConnection returns at once, and the work happens later in
 * onInstallReferrerSetupFinished, which closes the connection after handling the response.
 * Exceptions thrown while building or starting the client are printed and swallowed.
 */
package com.syritec.superdeals.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.syritec.superdeals.SuperDealApp;

public class FirstLaunchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Null checks on the intent and its action come first, so a broadcast without an
            // action is ignored instead of throwing.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) {
                // Declared final so the anonymous listener can use the same client both to read
                // the referrer and to end the connection.
                final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
                // The result arrives through the listener callback, not as a return value.
                client.startConnection(new InstallReferrerStateListener() { //Connect the referrer API client
                    // A disconnect from the service is not handled, and no reconnection is
                    // attempted.
                    @Override
                    public void onInstallReferrerServiceDisconnected() {

                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Only response code 0 reads and tracks the referrer; any other code skips
                        // straight to client.endConnection().
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    // Successfully connected, retrieve referrer
                                    ReferrerDetails response = client.getInstallReferrer();
                                    String referrerUrl = response.getInstallReferrer();
                                    response.getReferrerClickTimestampSeconds();
                                    response.getInstallBeginTimestampSeconds();

                                    // The referrer string is tracked exactly as received, without
                                    // splitting it into its parameters.
                                    SuperDealApp.getInstance().trackEvent("dataAnalytics", "aidlReferrer", referrerUrl);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        // Runs after the switch for whatever response code arrived, so the service
                        // connection is released once the callback finishes.
                        client.endConnection();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
