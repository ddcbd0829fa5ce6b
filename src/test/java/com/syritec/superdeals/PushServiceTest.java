/*
 * Robolectric tests of the push path. The update alarm's broadcast starts PushService, which
 * fetches push items from the test server, posts one notification, appends its id to the pushedIds
 * preference and logs an Analytics hit. A tap on the notification goes through
 * NotificationDispatcherActivity to a promotion or web screen. The watcher records every URL
 * queued on the app's shared Volley queue, and localTime moves the default time zone to put the
 * service inside or outside its fetch hours. After each test, restore undoes both and cancels
 * pending requests.
 */
package com.syritec.superdeals;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.PushCons;
import com.syritec.superdeals.object.PushResult;
import com.syritec.superdeals.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import unnamed.ApiUrls;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushServiceTest extends AppTestBase {
    /**
     * Read as JUnit creates the instance for each test, so it holds the zone from before any
     * localTime call.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * URLs queued on the app's queue during one test, in order; filled by watcher.
     */
    private final List<String> queued = new ArrayList<>();
    private final RequestQueue.RequestEventListener watcher = new RequestQueue.RequestEventListener() {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            // Only the queued event is kept, so each request counts once.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            }
        }
    };
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void watchRequests() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service queues its requests on this singleton, so the watcher sees them.
        SuperDealApp.getInstance().getRequestQueue().addRequestEventListener(watcher);
    }

    @After
    public void restore() {
        RequestQueue queue = SuperDealApp.getInstance().getRequestQueue();
        queue.removeRequestEventListener(watcher);
        // no answer of this test may reach a later one
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Later tests derive their hour from the default zone.
        TimeZone.setDefault(savedZone);
    }

    /** Sets the default time zone so that it is now hour:30 there. */
    private static void localTime(int hour) {
        // Minute of the current UTC day, 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        // Minutes from UTC to hour:30, wrapped into 0 to 1439 because % keeps the sign: at 02:10
        // UTC (130) and hour 20 it is 1230 - 130 = 1100.
        long offset = ((hour * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        // Offsets past 12 hours turn negative: 1100 becomes -340 minutes, and 02:10 UTC minus 5 h
        // 40 min is 20:30. Aiming at half past keeps a test clear of the hour change.
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset > 720 ? offset - 1440 : offset) * 60000), "test"));
    }

    private PushService runService(Intent intent) {
        // Creates the service and delivers one start command (flags 0, start id 1), returning the
        // instance so its shadow can be read.
        return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
    }

    private void runToEnd(Intent intent) {
        final PushService service = runService(intent);
        // A run counts as done once the service has called stopSelf.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    private String pref(String key) {
        return SharedPreferenceUtils.getStringSharedPreferences(app, key, "");
    }

    private static boolean tracked(String... parts) {
        // True when a single Analytics log line holds every part, in any order; parts spread over
        // two lines do not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alarmStartsPushServiceWhichShowsFirstNewItemAndStoresConfig() throws Exception {
        // 20:30 lies inside the fetch hours; the last test finds 21:30 outside.
        localTime(20);
        AppUtils.scheduleUpdateAlarm(app);
        // Fires the alarm at once instead of at its time; idling the main looper delivers its
        // broadcast, whose receiver starts the service.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        runToEnd(started);
        // Stopping is not taken as proof that the config is stored, so its aeAppUrl entry is
        // awaited too.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pref("aeAppUrl").isEmpty();
            }
        });
        assertEquals(1, notifications.size());
        // The notification id is the push id, the same 11 that the shown-id list and the analytics
        // action carry.
        Notification n = notifications.getNotification(11);
        assertEquals("Summer Sale is on", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Up to 60% off on hundreds of items.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Summer Sale is on", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("Up to 60% off on hundreds of items.", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // One string with a comma before each shown id.
        assertEquals(",11", pref(PushCons.pushedIds));
        assertTrue(tracked("category=PushService", "action=11", "label=pushed"));
        // the stored config entry wins over the default on the base URL
        SharedPreferenceUtils.setStringSharedPreferences(app, "apiBaseUrl", "http://elsewhere");
        assertEquals(baseUrl() + "/app", ApiUrls.getUrl("aeAppUrl"));

        // Sent as a tap would; the dispatcher is then built from the activity intent that send
        // starts.
        n.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        NotificationDispatcherActivity dispatcher = Robolectric.buildActivity(NotificationDispatcherActivity.class, tapped).setup().get();
        Intent promotion = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
        // The promotion's own title, not the notification title.
        assertEquals("Summer Sale", promotion.getStringExtra("title"));
        assertEquals("101", promotion.getStringExtra("promotionId"));
        assertEquals(baseUrl() + "/api/promotion", promotion.getStringExtra("api"));
        assertTrue(tracked("category=PushService", "action=pushed", "label=opened"));
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void dispatcherOpensWebTargetInSimpleWebActivityTrackedAsPush() {
        PushResult.PushInfo info = new PushResult.PushInfo();
        info.id = "14";
        info.subject = "Flash Deals";
        info.targetUrl = baseUrl() + "/app";
        Intent intent = new Intent(app, NotificationDispatcherActivity.class).putExtra("pushInfo", info);
        NotificationDispatcherActivity dispatcher = Robolectric.buildActivity(NotificationDispatcherActivity.class, intent).setup().get();
        Intent web = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(info.targetUrl, web.getStringExtra("url"));
        assertEquals("Flash Deals", web.getStringExtra("title"));
        assertTrue(dispatcher.isFinishing());
        // The open hit comes only once SimpleWebActivity itself is created.
        assertFalse(tracked("label=opened"));

        Robolectric.buildActivity(SimpleWebActivity.class, web).setup();
        assertTrue(tracked("category=PushService", "action=pushed", "label=opened"));
    }

    @Test
    public void skipsTurnedOffTypesAndShownIdsAndStopsWithNothingNew() {
        localTime(14);
        // With the promotion type off and 12 marked shown, 13 is the one id left to show.
        SharedPreferenceUtils.setBooleanSharedPreferences(app, PushCons.promotion, false);
        // 113 holds 13 but is another id
        SharedPreferenceUtils.setStringSharedPreferences(app, PushCons.pushedIds, ",113,12");
        runToEnd(new Intent(app, PushService.class));
        assertEquals(1, notifications.size());
        assertEquals("You may like", notifications.getNotification(13).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The new id is appended after the stored ones, and 113 is left as it was.
        assertEquals(",113,12,13", pref(PushCons.pushedIds));

        // 11 and 14 are off, 12 and 13 shown: a second run shows nothing and still stops
        runToEnd(new Intent(app, PushService.class));
        assertEquals(1, notifications.size());
        assertEquals(",113,12,13", pref(PushCons.pushedIds));
    }

    @Test
    public void fetchesNothingOutsideHoursWithoutNetworkOrWithAllTypesOff() {
        Intent intent = new Intent(app, PushService.class);
        // each run with nothing to fetch stops the service at once
        localTime(7);
        assertTrue(shadowOf(runService(intent)).isStoppedBySelf());
        // 21:30 is outside the fetch hours, as 7:30 is; 8:30 below is inside.
        localTime(21);
        assertTrue(shadowOf(runService(intent)).isStoppedBySelf());
        localTime(8);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be put back after the offline run.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(shadowOf(runService(intent)).isStoppedBySelf());
        shadowOf(cm).setActiveNetworkInfo(network);
        SharedPreferenceUtils.setBooleanSharedPreferences(app, PushCons.promotion, false);
        SharedPreferenceUtils.setBooleanSharedPreferences(app, PushCons.latest_buys, false);
        SharedPreferenceUtils.setBooleanSharedPreferences(app, PushCons.youmaylike, false);
        assertTrue(shadowOf(runService(intent)).isStoppedBySelf());
        // None of the four runs queued anything.
        assertEquals(new ArrayList<String>(), queued);

        SharedPreferenceUtils.setBooleanSharedPreferences(app, PushCons.youmaylike, true);
        // With one type on, two requests are queued, one to the push API; the test does not wait
        // for answers, and restore cancels them.
        runService(intent);
        assertEquals(2, queued.size());
        assertTrue(queued.contains(baseUrl() + "/api/push"));
    }
}
