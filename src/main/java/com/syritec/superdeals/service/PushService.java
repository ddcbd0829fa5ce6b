/*
 * Service that, on each start, reads three push-category switches from preferences and checks
 * network availability and the local hour. If all checks pass, it issues two asynchronous
 * requests. The push response goes to showNotifications, which posts at most one notification not
 * shown before and records its id. The config response copies each name and value pair into shared
 * preferences. The service stops itself at once when a check fails, or after the push response is
 * handled, because stopSelf runs in the finally block of showNotifications.
 */
package com.syritec.superdeals.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.NotificationDispatcherActivity;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.ConfigInfo;
import com.syritec.superdeals.object.PushCons;
import com.syritec.superdeals.object.PushResult;
import com.android.volley.Response;

import java.util.Calendar;
import java.util.Iterator;

import unnamed.ApiUrls;
import unnamed.PushConfigApi;
import unnamed.LogHelper;
import unnamed.AppUtils;

public class PushService extends Service {

    /**
     * The hour window is inclusive and compared with HOUR_OF_DAY. With 8 and 20, a start at 20:59
     * still fetches, while starts at 21:00 or 7:59 stop the service.
     */
    private static int startHour = 8;
    private static int endHour = 20;

    /**
     * These are reloaded on every start; showNotifications reads them later, when the push
     * response arrives, to decide which message types may be shown.
     */
    boolean promotionEnabled = true;
    boolean latestBuysEnabled = true;
    boolean youMayLikeEnabled = true;
    /**
     * A started-only service: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int,
     * int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.logWithTag("PushService", "onStartCommand");
        SharedPreferenceUtils.setMultiProcessMode();
        // Each switch defaults to true, so a category that was never configured counts as enabled.
        promotionEnabled = SharedPreferenceUtils.getBooleanSharedPreferences(getApplicationContext(),
                PushCons.promotion, true);
        latestBuysEnabled = SharedPreferenceUtils.getBooleanSharedPreferences(getApplicationContext(),
                PushCons.latest_buys, true);
        youMayLikeEnabled = SharedPreferenceUtils.getBooleanSharedPreferences(getApplicationContext(),
                PushCons.youmaylike, true);
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Nothing is requested when there is no network or when all three categories are switched
        // off.
        if (AppUtils.isNetworkAvailable(this) && (promotionEnabled || latestBuysEnabled || youMayLikeEnabled)) {
            if (startHour <= hour && hour <= endHour) {
                // Both calls only queue requests, so onStartCommand returns before either response
                // arrives; only the push response leads to stopSelf.
                fetchPushInfo();
                PushConfigApi.getInstance().getConfigInfo(ApiUrls.getUrl("configApi"), null, new Response.Listener<ConfigInfo>() {
                    @Override
                    public void onResponse(ConfigInfo configInfo) {
                        try {
                            // A null or empty config leaves preferences untouched; otherwise each
                            // entry is written under its own name, replacing any earlier value.
                            if (configInfo != null && !configInfo.configInfos.isEmpty()) {
                                Iterator<ConfigInfo.ApiInfo> iterator = configInfo.configInfos.iterator();
                                while (iterator.hasNext()) {
                                    ConfigInfo.ApiInfo info = iterator.next();
                                    SharedPreferenceUtils.applyStringSharedPreferences(SuperDealApp.getInstance(), info.name, info.value);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
            } else {
                // The out-of-hours branch and the no-network branch log the same message and stop
                // the service immediately.
                LogHelper.logFormatted("net not ok or not right hours");
                stopSelf();
            }
        } else {
            LogHelper.logFormatted("net not ok or not right hours");
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Requests the push list; its listener passes the result, which may be null, straight to
     * showNotifications.
     */
    private void fetchPushInfo() {
        PushConfigApi.getInstance().getPushInfo(ApiUrls.getUrl("pushApi"), null,
                new Response.Listener<PushResult>() {

                    @Override
                    public void onResponse(PushResult pushResult) {
                        showNotifications(pushResult);
                    }
                }, null);
    }

    /**
     * Walks the messages in order and posts the first one whose type is enabled and whose id is
     * not in the stored pushedIds list, then leaves the loop, so each run shows at most one
     * notification. Ids must parse as integers because they serve as both the notification id and
     * the PendingIntent request code; a non-numeric id throws, and like any exception here it is
     * caught, which ends the loop.
     */
    private void showNotifications(PushResult pushResult) {
        try {
            if (pushResult != null && pushResult.pushInfos != null) {
                NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                for (int i = 0; i < pushResult.pushInfos.size(); i++) {
                    Notification notification = new Notification();
                    notification.icon = R.drawable.superdeals;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    PushResult.PushInfo pushInfo = pushResult.pushInfos.get(i);

                    // The large icon is always the app drawable, while the small icon depends on
                    // the API level.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setSmallIcon(getSmallIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.superdeals))
                            .setContentTitle(pushInfo.subject)
                            .setContentText(pushInfo.detail)
                            .setAutoCancel(true);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    Intent launchIntent = new Intent(this, NotificationDispatcherActivity.class);
                    Bundle extras = new Bundle();
                    // The whole PushInfo is passed as a serializable extra so the dispatcher
                    // activity receives the full message.
                    extras.putSerializable("pushInfo", pushInfo);
                    launchIntent.putExtras(extras);
                    // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                    // clears any activities above an existing dispatcher instance.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Using the message id as the request code gives each message its own
                    // PendingIntent. With FLAG_UPDATE_CURRENT, a repeated id updates the extras of
                    // the existing intent instead of creating a new one.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, Integer.parseInt(pushInfo.id),
                            launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The style is attached before its text is set; this works because the builder
                    // applies the style only when build() is called.
                    builder.setStyle(bigTextStyle);
                    bigTextStyle.setBigContentTitle(pushInfo.subject);
                    bigTextStyle.setSummaryText(pushInfo.detail);

                    builder.setContentIntent(resultPendingIntent);

                    // comma-separated list of ids already shown
                    String pushedIds = SharedPreferenceUtils.getStringSharedPreferences(getApplicationContext(),
                            PushCons.pushedIds, "");
                    // The three checks differ only in the switch and the type constant. The
                    // duplicate test wraps both sides in commas so only whole ids match. With a
                    // stored ",12,34", id 34 finds ",34," in ",12,34," and is skipped, while id 3
                    // looks for ",3," and is shown. Storing the first id, 5, into the empty
                    // default gives ",5".
                    if (promotionEnabled && pushInfo.type.equals(PushCons.promotion)) {
                        if (!(pushedIds + ",").contains("," + pushInfo.id + ",")) {
                            notificationManager.notify(Integer.parseInt(pushInfo.id), builder.build());
                            SharedPreferenceUtils.setStringSharedPreferences(getApplicationContext(),
                                    PushCons.pushedIds, pushedIds + "," + pushInfo.id);
                            SuperDealApp.getInstance().trackEvent("PushService", pushInfo.id, "pushed");
                            // Leaving the loop here means later messages wait for a future start.
                            // A message that is disabled, already shown or of an unknown type
                            // falls through to the next one.
                            break;
                        }
                    }
                    if (latestBuysEnabled && pushInfo.type.equals(PushCons.latest_buys)) {
                        if (!(pushedIds + ",").contains("," + pushInfo.id + ",")) {
                            notificationManager.notify(Integer.parseInt(pushInfo.id), builder.build());
                            SharedPreferenceUtils.setStringSharedPreferences(getApplicationContext(),
                                    PushCons.pushedIds, pushedIds + "," + pushInfo.id);
                            SuperDealApp.getInstance().trackEvent("PushService", pushInfo.id, "pushed");
                            break;
                        }
                    }
                    if (youMayLikeEnabled && pushInfo.type.equals(PushCons.youmaylike)) {
                        if (!(pushedIds + ",").contains("," + pushInfo.id + ",")) {
                            notificationManager.notify(Integer.parseInt(pushInfo.id), builder.build());
                            SharedPreferenceUtils.setStringSharedPreferences(getApplicationContext(),
                                    PushCons.pushedIds, pushedIds + "," + pushInfo.id);
                            SuperDealApp.getInstance().trackEvent("PushService", pushInfo.id, "pushed");
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for a null result, an empty list and any caught exception, so every push
            // response ends with the service stopped.
            stopSelf();
        }
    }

    /**
     * Chooses the small icon by API level: the cart drawable from Lollipop (API 21) on, the app
     * drawable below it.
     */
    private int getSmallIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.ic_shopping_cart_md : R.drawable.superdeals;
    }
}
