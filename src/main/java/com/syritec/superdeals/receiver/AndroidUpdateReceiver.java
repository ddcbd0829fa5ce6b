/*
 * Starts the push service and logs the start when a broadcast carrying the custom alarm action
 * arrives; broadcasts with any other action are ignored.
 */
package com.syritec.superdeals.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syritec.superdeals.service.PushService;

import unnamed.LogHelper;

public class AndroidUpdateReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Calling equals on the literal keeps an intent with a null action from throwing.
        if ("com.syritec.alarm.action".equals(intent.getAction())) {
            context.startService(new Intent(context, PushService.class));
            LogHelper.logFormatted("AndroidUpdateReceiver onReceive");
        }
    }
}
