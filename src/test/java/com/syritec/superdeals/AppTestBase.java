/*
 * Base class for Robolectric tests that talk to a local stub deals server. One server is started
 * per test class and stopped after it. Before every test, the database helper's static state is
 * cleared and the server's URL is stored as the app's API base. Subclasses open screens with
 * openMain, drive the main looper with waitFor and pass, and read what a screen shows through
 * texts.
 */
package com.syritec.superdeals;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritec.storage.SharedPreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.DealsServer;
import unnamed.SuperDealsDbHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the deals stub server on a free port and points the app at it through the
 * "apiBaseUrl" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static DealsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for a free port; baseUrl reads the actual port back through getPort.
        server = DealsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // the database helper keeps the first test's application as its context: start afresh
        ReflectionHelpers.setStaticField(SuperDealsDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SuperDealsDbHelper.class, "appContext", null);
        // Rewritten before every test, so the stored URL follows the current server even after a
        // subclass restarted it on another port.
        SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), "apiBaseUrl", baseUrl());
    }

    protected static String baseUrl() {
        return "http://localhost:" + server.getPort();
    }

    /** Opens MainActivity and lets home settle before the test moves on, as a user would. */
    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeSettled(main);
        return main;
    }

    /**
     * Waits until home shows its floors and the update check's dialog, and closes the dialog: home
     * answers into its activity, so leaving it earlier would race its requests.
     */
    protected static void homeSettled(final MainActivity main) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView floors = (RecyclerView) main.findViewById(R.id.recyclerView);
                Dialog dialog = ShadowDialog.getLatestDialog();
                return floors.getAdapter() != null && floors.getAdapter().getItemCount() > 0
                        && dialog != null && dialog.isShowing();
            }
        });
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Runs the main looper until the condition holds (Volley and Glide deliver there). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Gives the condition ten seconds of wall-clock time. Each round idles the main looper
        // before checking, so results already posted there are seen, then sleeps 20 ms to let
        // background threads make progress.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met in time");
    }

    /** Lets real time pass while the main looper keeps running. */
    protected static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all of its children, so text inside
        // a hidden section is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so blank labels and empty inputs add no entry.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
