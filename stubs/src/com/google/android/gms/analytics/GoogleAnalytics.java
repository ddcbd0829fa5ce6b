// Stand-in: replaces Google Play services' analytics entry point.
// It hands out one Tracker per tracking id or tracker XML resource; trackers write hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** A tracker configured by an XML resource is named after the resource, e.g. "xml/global_tracker". */
    public Tracker newTracker(int xmlResId) {
        // Unlike the real newTracker(int), the XML resource is never parsed here, so settings in
        // it, such as the tracking id, are not applied; the resource only names the tracker.
        String name;
        try {
            name = "xml/" + context.getResources().getResourceEntryName(xmlResId);
        } catch (Resources.NotFoundException e) {
            name = "xml/0x" + Integer.toHexString(xmlResId);
        }
        return newTracker(name);
    }
}
