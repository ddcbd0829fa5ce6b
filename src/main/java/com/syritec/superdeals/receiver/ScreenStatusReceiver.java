/*
 * Reacts to screen on and off broadcasts. Both are logged, and screen-off also posts a new
 * ScreenOffEvent to the default EventBus so that registered subscribers can react to the screen
 * turning off.
 */
package com.syritec.superdeals.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syritec.common.log.Log;

import org.greenrobot.eventbus.EventBus;

import unnamed.ScreenOffEvent;

/**
 * @detail ： 监听 安卓系统 屏幕锁屏
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    /**
     * These literals match the platform's screen on and off actions and are compared against the
     * incoming intent's action.
     */
    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    private String TAG = "ScreenStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Equals is called on the constant, so an intent with a null action falls through both
        // branches.
        if (SCREEN_ON.equals(intent.getAction())) {
            Log.e(TAG, SCREEN_ON);
        } else if (SCREEN_OFF.equals(intent.getAction())) {
            Log.e(TAG, SCREEN_OFF);
            EventBus.getDefault().post(new ScreenOffEvent());
        }
    }
}
