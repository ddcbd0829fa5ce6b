// Stand-in: replaces Google Play services' analytics entry point (GoogleAnalytics-style manager).
// It hands out one Tracker per tracking id or tracker XML resource; trackers write hits to the log.
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsManager {
    private static AnalyticsManager instance;

    private final Context context;
    private final Map<String, Tracker> trackers = new HashMap<>();

    private AnalyticsManager(Context context) {
        this.context = context;
    }

    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** A tracker configured by an XML resource is named after the resource, e.g. "xml/global_tracker". */
    public Tracker getTracker(int xmlResId) {
        String name;
        try {
            name = "xml/" + context.getResources().getResourceEntryName(xmlResId);
        } catch (Resources.NotFoundException e) {
            name = "xml/0x" + Integer.toHexString(xmlResId);
        }
        return getTracker(name);
    }
}
