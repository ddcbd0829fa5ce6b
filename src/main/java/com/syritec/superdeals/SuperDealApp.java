/*
 * Application singleton that runs start-up work and exposes process-wide services. These are a
 * lazily built Volley queue with a shared retry policy, per-type Google Analytics trackers, cached
 * category data and the current app theme. onCreate registers ordered init tasks with
 * AppInitializer, times page loads through activity lifecycle callbacks, loads the category cache
 * and listens for screen on/off broadcasts. Other classes reach it through getInstance(), which is
 * set in attachBaseContext before onCreate runs.
 */
package com.syritec.superdeals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.syritec.common.app.MogoApplication;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.CategoryInfo;
import com.syritec.superdeals.receiver.ScreenStatusReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;

import unnamed.AppInitializer;
import unnamed.CategoryCache;
import unnamed.CategoryLoader;
import unnamed.CrashHandler;
import unnamed.InitTask;
import unnamed.IntPrefs;
import unnamed.LogHelper;
import unnamed.LogLevel;
import unnamed.Logger;
import unnamed.PageNameProvider;
import unnamed.TaskFlow;
import unnamed.TrackerType;

public class SuperDealApp extends MogoApplication {
    private static SuperDealApp instance;

    private static RequestQueue requestQueue;
    /**
     * Sets a 10000 ms initial timeout, one retry and a backoff multiplier of 1.0. Volley grows the
     * timeout by timeout times multiplier, so the retry waits 20000 ms. Applied to every request
     * sent through addToRequestQueue.
     */
    private static RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0F);
    /**
     * Layout class set by initScreenType: 0 default, 1 tablet_port, 2 tablet_land, 4 phone_land.
     */
    public int screenType = 0;
    private int appTheme;
    /**
     * One tracker per TrackerType, created on first use by getTracker.
     */
    public static HashMap<TrackerType, Tracker> trackers = new HashMap<>();
    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        // A null or empty list triggers a reload, so an empty result is reloaded on every call.
        if (categories == null || categories.isEmpty()) {
            categories = CategoryLoader.loadCategories(SuperDealApp.getInstance());
        }
        return categories;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate because attachBaseContext runs earlier, so
        // getInstance() already returns this object when onCreate and the init tasks run.
        instance = this;
    }

    public void onCreate() {
        super.onCreate();
        // Any exception during initialisation or callback registration is printed and skips the
        // rest of this block; the category cache and screen receiver below still run.
        try {
            AppInitializer.init(this);
            InitTask crashTask = new InitTask("initCrashHandler") {
                protected void execute() {
                    CrashHandler.getInstance().init(SuperDealApp.this.getApplicationContext());
                }
            };
            InitTask logTask = new InitTask("LogInit") {
                protected void execute() {
                    Logger.getInstance()
                            .setMethodCount(3)
                            .setShowThread()
                            .setLogLevel(LogLevel.NONE)
                            .setMethodOffset(2);
                }
            };
            InitTask appThemeTask = new InitTask("LogInit") {
                protected void execute() {
                    SuperDealApp.this.appTheme = IntPrefs.getIntPreference("app_theme");
                    Context context = SuperDealApp.this.getApplicationContext();
                    // Night mode defaults to 1, AppCompatDelegate.MODE_NIGHT_NO, when no
                    // preference has been saved.
                    AppCompatDelegate.setDefaultNightMode(SharedPreferenceUtils.getIntSharedPreferences(context, "day_night_mode", 1));
                }
            };

            TaskFlow flow = new TaskFlow("flow");
            flow.add(1, crashTask)
                    .add(2, logTask)
                    .add(3, appThemeTask);

            AppInitializer.start(flow);
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Shared by all activities. It is set when any activity starts and cleared after
                // the first timed resume, so 0 means no measurement is pending.
                private long startTime;

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Screen views are sent once per activity creation, and only for activities
                    // that supply a non-empty page name.
                    if (activity instanceof PageNameProvider) {
                        PageNameProvider provider = (PageNameProvider) activity;
                        if (!TextUtils.isEmpty(provider.getPageName())) {
                            trackScreen(provider.getPageName());
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Load time runs from start to resume; for example, a start at 1000 ms and a
                    // resume at 1250 ms send a 250 ms timing labelled with the page name.
                    // Resetting to 0 keeps a later resume without a new start from being timed.
                    if (startTime != 0 && activity instanceof PageNameProvider) {
                        PageNameProvider provider = (PageNameProvider) activity;
                        if (!TextUtils.isEmpty(provider.getPageName())) {
                            long loadTime = System.currentTimeMillis() - startTime;
                            SuperDealApp.getInstance().trackTiming("Speed", "Page", provider.getPageName(), loadTime);
                            startTime = 0;
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        CategoryCache.loadCategories();
        // The system sends SCREEN_ON and SCREEN_OFF only to receivers registered at run time.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStatusReceiver(), screenFilter);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Double-checked creation with the application context, so the queue lives as long as
            // the process, not an activity.
            synchronized (SuperDealApp.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, List<String> requests) {
        try {
            // An empty or null tag falls back to "SuperDealsApp" on the request, but requests
            // receives tag as given. Exceptions from enqueueing or from a null list are printed
            // and swallowed, after the request may already be queued.
            req.setTag(TextUtils.isEmpty(tag) ? "SuperDealsApp" : tag);
            req.setRetryPolicy(retryPolicy);
            getRequestQueue().add(req);
            requests.add(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SuperDealApp getInstance() {
        return instance;
    }

    public void initScreenType() {
        String screenType = getString(R.string.screenType);
        // Any value other than the three listed maps to 0.
        if (screenType.equals("tablet_land")) {
            instance.screenType = 2;
        } else if (screenType.equals("tablet_port")) {
            instance.screenType = 1;
        } else if (screenType.equals("phone_land")) {
            instance.screenType = 4;
        } else {
            instance.screenType = 0;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one tracker per type. APP_TRACKER uses a
     * property id; GLOBAL_TRACKER and any other type are built from XML configs.
     */
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    public void trackTiming(String category, String name, String label, long value) {
        // All track methods send through the APP_TRACKER instance.
        Tracker t = instance.getTracker(TrackerType.APP_TRACKER);
        // Build and send timing.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(value)
                .setVariable(name)
                .setLabel(label)
                .build());
        LogHelper.logMessage(label + " loadTime: " + value);
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = instance.getTracker(TrackerType.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void trackScreen(String screenName) {
        Tracker t = instance.getTracker(TrackerType.APP_TRACKER);
        // The screen name is set on the tracker itself, so it also applies to hits sent afterwards
        // on that tracker.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        LogHelper.logMessage(screenName);
    }

    public static void trackDimension(String dimensionValue, boolean isNotify) {
        // Any failure, including a call before instance is set, is printed and ignored.
        try {
            Tracker tracker = instance.getTracker(TrackerType.APP_TRACKER);

            tracker.send(new HitBuilders.DimensionBuilder()
                    .setName(dimensionValue)
                    .setValue(isNotify).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(int appTheme) {
        this.appTheme = appTheme;
    }
}
