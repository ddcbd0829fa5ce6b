/*
 * Tests of the app's broadcast receivers, run under the plain Robolectric runner. The update
 * receiver starts PushService for its alarm action only. The connectivity receiver stores an
 * offline flag and schedules the update alarm once back online. The referrer receivers log what
 * they get as Analytics hits, and the screen receiver the app registers posts ScreenOffEvent on
 * the default EventBus. Hits are read from ShadowLog, and this test object subscribes to the bus
 * to count screen-off events.
 */
package com.syritec.superdeals;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.receiver.AndroidUpdateReceiver;
import com.syritec.superdeals.receiver.ConnectionChangeReceiver;
import com.syritec.superdeals.receiver.FirstLaunchReceiver;
import com.syritec.superdeals.receiver.ScreenStatusReceiver;
import com.syritec.superdeals.service.PushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import unnamed.ScreenOffEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    /**
     * Screen-off events received while subscribed; each test has a fresh instance, so it starts at
     * 0.
     */
    private int screenOffEvents;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Found by EventBus through its annotation when this object registers.
     */
    @Subscribe
    public void onScreenOff(ScreenOffEvent event) {
        screenOffEvents++;
    }

    /**
     * All Analytics log messages, one per line, used both for contains checks and as failure
     * messages.
     */
    private static String hits() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateReceiverStartsPushServiceOnAlarmActionOnly() {
        // Called directly: a boot broadcast starts no service.
        new AndroidUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        // The alarm's own action is the one that starts PushService.
        new AndroidUpdateReceiver().onReceive(app, new Intent("com.syritec.alarm.action"));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectionChangeSchedulesAlarmWhenBackOnlineOnly() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NetworkInfo network = cm.getActiveNetworkInfo();
        // While online all along, a connectivity change schedules nothing.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Going offline sets isNoConnect and still schedules no alarm.
        assertTrue(SharedPreferenceUtils.getBooleanSharedPreferences(app, "isNoConnect", false));
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(cm).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Read with default true, so false proves the flag was written back.
        assertFalse(SharedPreferenceUtils.getBooleanSharedPreferences(app, "isNoConnect", true));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // An 8-hour repeat: 8 * 3600 * 1000 = 28,800,000 ms.
        assertEquals(8 * 3600 * 1000L, alarm.interval);
        // The alarm fires the alarm action at AndroidUpdateReceiver, which the first test shows
        // starts PushService.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AndroidUpdateReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.syritec.alarm.action", fired.getAction());
    }

    @Test
    public void referrerReceiverSendsInstallReferrer() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        // Without a referrer extra, no dataAnalytics hit is logged.
        assertFalse(hits(), hits().contains("category=dataAnalytics"));
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        assertTrue(hits(), hits().contains("action=referrer") && hits().contains("label=utm_source=store"));
        // Counts the exact campaign line. Split with limit -1 keeps trailing empty parts, so n
        // matches always give n + 1 pieces, even at the very end: "aXbX" splits into a, b and an
        // empty string, and 3 - 1 = 2.
        assertEquals(hits(), 1, hits().split("campaign action=com.android.vending.INSTALL_REFERRER referrer=utm_source=store", -1).length - 1);
    }

    @Test
    public void firstLaunchAsksTheStoreReferrerServiceWhenPresent() {
        Intent firstLaunch = new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH");
        // without the store: nothing sent, nothing thrown
        new FirstLaunchReceiver().onReceive(app, firstLaunch);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hits(), hits().contains("aidlReferrer"));

        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ServiceInfo service = new ServiceInfo();
        service.packageName = store.getPackageName();
        service.name = store.getClassName();
        PackageInfo storePackage = new PackageInfo();
        storePackage.packageName = store.getPackageName();
        storePackage.versionCode = 80837300;
        storePackage.services = new ServiceInfo[] {service};
        // A store package carrying the referrer service is installed, so the receiver can find it.
        shadowOf(app.getPackageManager()).installPackage(storePackage);
        // the store's part: answers the referrer of the package that asks
        IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                if (app.getPackageName().equals(request.getString("package_name"))) {
                    answer.putString("install_referrer", "utm_source=store");
                }
                return answer;
            }
        };
        // Binding the store's referrer intent now connects to the stub above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store), store, binder);
        new FirstLaunchReceiver().onReceive(app, firstLaunch);
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer the stub returns is logged as an aidlReferrer hit.
        assertTrue(hits(), hits().contains("action=aidlReferrer") && hits().contains("label=utm_source=store"));
        // The receiver has unbound its one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void appRegistersScreenReceiverWhoseScreenOffPostsEvent() {
        int screenReceivers = 0;
        // Counted over every receiver the app registered: exactly one screen receiver must take
        // both on and off.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof ScreenStatusReceiver
                    && registered.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)
                    && registered.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                screenReceivers++;
            }
        }
        assertEquals(1, screenReceivers);
        // Unregistered in finally so the bus singleton does not keep this instance for later
        // tests.
        EventBus.getDefault().register(this);
        try {
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
            // Screen on posts no event.
            assertEquals(0, screenOffEvents);
            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(1, screenOffEvents);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
