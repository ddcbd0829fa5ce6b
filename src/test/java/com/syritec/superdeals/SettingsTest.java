/*
 * Exercises the settings screen reached from the main screen's drawer. It covers the notification
 * switches and the push service, language and currency sent with later requests, night mode, the
 * colour theme, and rate, feedback, version and back handling. openSettings() fills main,
 * controller and settings. row() opens one setting's fragment and returns its view, choose() picks
 * a value from such a list and expects the success toast, and up() presses home.
 */
package com.syritec.superdeals;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.PushCons;
import com.syritec.superdeals.service.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.IntPrefs;
import unnamed.UrlRouter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private MainActivity main;
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    /** Opens the settings from the drawer of the main screen. */
    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedListsTest.drawer(main, R.string.menu_setting);
        // SettingActivity is built from the intent that main started from the drawer, so it opens
        // with whatever extras the drawer sets.
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        assertEquals(main.getString(R.string.menu_setting), settings.getSupportActionBar().getTitle());
    }

    private View row(int id) {
        settings.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // The returned view is whatever fragment now occupies fragmentContainer after the click.
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    private void choose(int rowId, String item) {
        ListView list = (ListView) row(rowId);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by value, such as "de" or "EUR", so the test does not depend on
            // list order.
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        // The success toast is the only confirmation that the choice was taken.
        assertEquals(settings.getString(R.string.tst_success), ShadowToast.getTextOfLatestToast());
    }

    private void up() {
        shadowOf(settings).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationSwitchesAreStoredAndHonoured() {
        openSettings();
        ViewGroup switches = (ViewGroup) row(R.id.item_history);
        // There are three notification switches, all on by default, each found by its PushCons
        // tag.
        assertEquals(3, switches.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((Switch) switches.getChildAt(i)).isChecked());
        }
        switches.findViewWithTag(PushCons.promotion).performClick();
        // Turning off the promotion switch stores false under the PushCons.promotion key.
        assertFalse(SharedPreferenceUtils.getBooleanSharedPreferences(settings, PushCons.promotion, true));
        up();
        // Up returns from the fragment to the list of setting rows.
        assertTrue(settings.findViewById(R.id.item_history).isShown());

        // pushes go out from 8 to 20 o'clock: a zone where it is 14 o'clock
        TimeZone zone = TimeZone.getDefault();
        // The offset is 14 minus the current UTC hour, so at 09 UTC the default becomes GMT+5,
        // where it is 14 o'clock. The finally block restores the zone for later tests.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
        try {
            Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The test waits until some id has been stored under pushedIds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SharedPreferenceUtils.getStringSharedPreferences(main, PushCons.pushedIds, "").isEmpty();
            }
        });
        // the first item, a promotion, is passed over
        assertEquals(",12", SharedPreferenceUtils.getStringSharedPreferences(main, PushCons.pushedIds, ""));
    }

    @Test
    public void languageAndCurrencyGoWithTheRequests() {
        final Map<String, String> bodies = new HashMap<>();
        // Records the body of each queued request that has one, keyed by the URL after "/api/". A
        // later request to the same path replaces the earlier entry, which is how the promotion
        // refresh's body replaces its first page's.
        RequestQueue.RequestEventListener listener = new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                try {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getBody() != null) {
                        bodies.put(request.getUrl().replaceAll(".*/api/", ""), new String(request.getBody()));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The queue belongs to the app, so the listener is removed in finally.
        SuperDealApp.getInstance().getRequestQueue().addRequestEventListener(listener);
        try {
            openSettings();
            choose(R.id.item_facebook, "de");
            assertTrue(settings.findViewById(R.id.item_facebook).isShown());
            choose(R.id.item_weibo, "EUR");
            // home asks for its waterfall 3 s after it starts
            ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
            // Opening the featured list sends the "featured" request checked below.
            UrlRouter.route(null, main, "superdeals://app/random?title=Featured&promotionType=featured", null);
            Robolectric.buildActivity(PromotionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            UrlRouter.route(null, main, "superdeals://app/random?title=Sale&promotionId=101&api="
                    + baseUrl() + "/api/promotion", null);
            PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            // the first page goes without the currency; a refresh sends it
            View refresh = promotion.findViewById(R.id.timeline_refresh_layout);
            // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
            // reflection and called directly instead of through a gesture.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        } finally {
            SuperDealApp.getInstance().getRequestQueue().removeRequestEventListener(listener);
        }
        // Each lookahead checks one parameter, so the two may appear in either order.
        assertTrue(bodies.toString(), bodies.get("waterfall").matches("(?=.*language=de)(?=.*localCurrency=EUR).*"));
        assertTrue(bodies.toString(), bodies.get("featured").matches("(?=.*language=de)(?=.*localCurrency=EUR).*"));
        assertTrue(bodies.toString(), bodies.get("promotion").contains("localCurrency=EUR"));
    }

    @Test
    public void nightModeAppliesAndBringsMainBack() {
        openSettings();
        choose(R.id.item_favorites, "NIGHT");
        // The mode is stored under day_night_mode and also set as AppCompat's default.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SharedPreferenceUtils.getIntSharedPreferences(settings, "day_night_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        settings = controller.get();
        assertTrue(settings.findViewById(R.id.item_favorites).isShown());
        // The night bit of uiMode confirms that the resources now use the night configuration.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, settings.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void colourThemeIsStoredAndApplied() {
        openSettings();
        int[] colours = settings.getResources().getIntArray(R.array.color_picker_arrays);
        ViewGroup swatches = swatches();
        // There is one swatch per colour in color_picker_arrays.
        assertEquals(colours.length, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        // Clicking swatch 4 stores its index under app_theme and starts MainActivity.
        assertEquals(4, IntPrefs.getIntPreference("app_theme"));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        settings = controller.get();
        // Both the settings screen and a MainActivity built from that intent must resolve
        // colorPrimary to colour 4.
        assertEquals(colours[4], primaryColour(settings));
        assertEquals(colours[4], primaryColour(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
        swatches = swatches();
        for (int i = 0; i < swatches.getChildCount(); i++) {
            // On the reopened dialog, only the chosen swatch shows its first child.
            assertEquals(i == 4, ((ViewGroup) swatches.getChildAt(i)).getChildAt(0).getVisibility() == View.VISIBLE);
        }
    }

    private ViewGroup swatches() {
        settings.findViewById(R.id.item_theme).performClick();
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.color_content_options);
    }

    private static int primaryColour(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the colour itself.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void rateFeedbackVersionUpAndBack() {
        openSettings();
        assertEquals("Super Deals V 1.0", ((TextView) settings.findViewById(R.id.app_version_text)).getText().toString());
        settings.findViewById(R.id.item_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for the app's package name.
        assertEquals("market://details?id=" + settings.getPackageName(), rate.getDataString());
        settings.findViewById(R.id.item_feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VersionName:1.0"));

        // Back from an opened row returns to the rows, and up from the rows finishes the activity.
        row(R.id.item_weibo);
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.findViewById(R.id.item_weibo).isShown());
        up();
        assertTrue(settings.isFinishing());
    }
}
