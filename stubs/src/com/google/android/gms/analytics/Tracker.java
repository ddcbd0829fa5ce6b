// Stand-in: replaces Google Play services' analytics Tracker. Each hit is written to the log
// (tag "Analytics"), one line: "hit tracker=<id> screen=<screen name> <key>=<value> ...".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "Analytics";

    private final String trackerId;
    private String screenName;

    Tracker(String trackerId) {
        this.trackerId = trackerId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        StringBuilder line = new StringBuilder("hit tracker=").append(trackerId)
                .append(" screen=").append(screenName);
        if (hit != null) {
            for (Map.Entry<String, String> field : hit.entrySet()) {
                line.append(' ').append(field.getKey()).append('=').append(field.getValue());
            }
        }
        Log.i(TAG, line.toString());
    }
}
