/*
 * Checks that the two splash screens save the server's home data in shared preferences, log the
 * outcome of their ad and home request, and only then start MainActivity and finish. Each test
 * builds a splash, waits on a condition from cached(), logged() or openedAfter(), and ends with
 * assertOpenedMain, which takes the started intent. The delays are measured from a clock reading
 * taken before the activity is built, so they include build time and only a lower bound is
 * asserted. One test points the API base URL at a closed local port to force a failure, and
 * another pauses a splash before its timer fires.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.syritec.common.json.JsonMapper;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.HomeData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import unnamed.HomeFragment;
import unnamed.LogLevel;
import unnamed.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Before
    public void showAppLog() {
        // the app silences its Logger at start; the splash reports its ad and request outcome there
        Logger.getInstance().setLogLevel(LogLevel.FULL);
    }

    @Test
    public void splashCachesHomeDataThenOpensMain() throws Exception {
        // Read before buildActivity so that both the stored timestamp and the open delay can be
        // checked against it.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splashView));
        waitFor(cached());
        // The cached string is the JSON body; parsing it back and finding floors shows that a real
        // home response was stored, not an empty one.
        HomeData data = JsonMapper.json2pojo(stored(HomeFragment.SP_HOME_DATA_KEY), HomeData.class);
        assertFalse(data.floors.isEmpty());
        // The default of 0 lies below start, so a missing key fails the range check.
        long time = SharedPreferenceUtils.getLongSharedPreferences(splash, HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, 0);
        assertTrue(time >= start && time <= System.currentTimeMillis());
        assertTrue(logged("SuperDeals", "Ads onAdFailedToLoad"));
        // openedAfter only peeks at the intent, so assertOpenedMain can still take it on the next
        // line.
        assertTrue(openedAfter(splash, start) >= 1500);
        assertOpenedMain(splash);
    }

    @Test
    public void serverDownIsLoggedAndMainStillOpens() throws Exception {
        // Port 0 makes the system pick a free port; closing the socket leaves a port nothing
        // listens on, so the request gets a refused connection.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // Stored before the splash is built, so the splash sends its home request to the closed
        // port.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "apiBaseUrl", "http://localhost:" + socket.getLocalPort());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("SuperDeals", "get from splash page failed!");
            }
        });
        // Only the waiting matters here; a start of 0 makes the returned value meaningless and it
        // is ignored.
        openedAfter(splash, 0);
        assertOpenedMain(splash);
        // A failed request writes neither key: the string reads as the null default and the time
        // as 0.
        assertNull(stored(HomeFragment.SP_HOME_DATA_KEY));
        assertEquals(0, SharedPreferenceUtils.getLongSharedPreferences(splash, HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, 0));
    }

    @Test
    public void pauseBeforeTimerLeavesOpeningToResume() {
        // The first activity of a test JVM takes seconds to build, longer than the timer: one
        // splash runs its course first, so that the second one is paused well within 1.5 s.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first splash's intent is drained so that the later peeks see only what the second
        // splash starts.
        openedAfter(first, 0);
        shadowOf(first).getNextStartedActivity();

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        controller.pause();
        // 1700 ms is longer than the 1.5 s timer, so the timer has fired while the activity was
        // paused.
        pass(1700);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        controller.resume();
        assertOpenedMain(controller.get());
    }

    @Test
    public void splash2CachesHomeDataThenOpensMainAfterFourSeconds() {
        long start = System.currentTimeMillis();
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splashView));
        waitFor(cached());
        // SplashActivity2 waits at least 4000 ms before opening, against 1500 for SplashActivity.
        assertTrue(openedAfter(splash, start) >= 4000);
        assertOpenedMain(splash);
    }

    /** Waits until the splash starts an activity; returns the milliseconds since start. */
    private static long openedAfter(final AppCompatActivity splash, long start) {
        // Peeks rather than takes, so the intent stays queued for assertOpenedMain.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        return System.currentTimeMillis() - start;
    }

    private static Callable<Boolean> cached() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True once any string is stored under the home key; its content is checked by the
                // caller.
                return stored(HomeFragment.SP_HOME_DATA_KEY) != null;
            }
        };
    }

    private static String stored(String key) {
        // The null default lets callers tell a missing key from a stored value.
        return SharedPreferenceUtils.getStringSharedPreferences(SuperDealApp.getInstance(), key, null);
    }

    private static boolean logged(String tag, String text) {
        // A message only has to contain the text; the first match returns true, and no entries for
        // the tag gives false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void assertOpenedMain(AppCompatActivity splash) {
        // getNextStartedActivity removes the intent, so this can be called only once per started
        // activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that the splash closed itself after starting the next screen.
        assertTrue(splash.isFinishing());
    }
}
