/*
 * Checks three things the app does at start: activities take the style that the stored app_theme
 * index names, the stored day/night mode is applied when the application is created, and screens
 * and fragments send one screen-view hit and one timing hit each. Hits are read from ShadowLog
 * under the Analytics tag, with the shared tracker prefix cut off by hits() and the timing hits
 * counted per page by timed().
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.syritec.storage.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThemeTrackingTest extends AppTestBase {

    @Test
    public void activitiesTakeTheStyleThatAppThemeNames() throws Exception {
        // With no app_theme stored, SettingActivity gets the red style.
        assertEquals(R.style.RedLollipopDoNotUse_Dark, themeOf(Robolectric.buildActivity(SettingActivity.class).setup().get()));

        // Index 4 selects the pink family: PinkTheme_Dark for MainActivity and
        // PinkLollipopDoNotUse_Dark for SettingActivity.
        IntPrefs.putIntPreference("app_theme", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.PinkTheme_Dark, themeOf(main));
        TypedValue primary = new TypedValue();
        // Resolving an attribute shows that the style's values are in effect, not only that the id
        // was set.
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFFC2185B, primary.data);
        assertEquals(R.style.PinkLollipopDoNotUse_Dark, themeOf(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }

    @Test
    public void appAppliesDayNightModeAtStart() {
        // With no stored mode, the default mode is MODE_NIGHT_NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        SharedPreferenceUtils.setIntSharedPreferences(SuperDealApp.getInstance(), "day_night_mode", AppCompatDelegate.MODE_NIGHT_YES);
        // Calling onCreate again makes the application read the stored mode and apply it.
        SuperDealApp.getInstance().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void screensAndFragmentsSendScreenAndTimingHits() {
        // Cleared first so that only hits from this MainActivity are counted.
        ShadowLog.clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> hits = hits();
        assertTrue(hits.toString(), hits.contains("screen=page_main_ac hitType=screenview"));
        assertTrue(hits.toString(), hits.contains("screen=page_home_frag hitType=screenview"));
        assertTrue(hits.toString(), timed(hits, "page_main_ac") == 1 && timed(hits, "page_home_frag") == 1);

        main.pause().resume();
        // A pause and resume sends no new hits: the count taken before equals the count after.
        assertEquals(hits.size(), hits().size());

        ShadowLog.clear();
        Robolectric.buildActivity(SettingActivity.class).setup();
        hits = hits();
        // A setting screen sends exactly two hits, its screen view first and then its timing hit.
        assertEquals(hits.toString(), 2, hits.size());
        assertEquals("screen=page_setting_frag hitType=screenview", hits.get(0));
        assertEquals(1, timed(hits, "page_setting_frag"));
    }

    private static int themeOf(Activity activity) throws Exception {
        // getThemeResId is not public API on ContextThemeWrapper, so it is reached through
        // reflection.
        return (Integer) ContextThemeWrapper.class.getMethod("getThemeResId").invoke(activity);
    }

    /** The analytics hits logged, each without its tracker id. */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Every Analytics log must start with the tracker prefix; the assertion fails on any
            // other entry before it is cut off.
            assertTrue(item.msg.startsWith("hit tracker=UA-00000000-0 "));
            hits.add(item.msg.substring("hit tracker=UA-00000000-0 ".length()));
        }
        return hits;
    }

    private static int timed(List<String> hits, String page) {
        int n = 0;
        for (String hit : hits) {
            // For page "page_main_ac", a hit such as "x hitType=timing category=Speed value=312
            // variable=Page label=page_main_ac" matches; the value can be any number of digits.
            if (hit.matches(".* hitType=timing category=Speed value=\\d+ variable=Page label=" + page)) {
                n++;
            }
        }
        return n;
    }
}
