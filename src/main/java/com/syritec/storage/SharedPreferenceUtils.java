/*
 * Typed get and set wrappers around one SharedPreferences file. Every call reopens the file
 * through getPreferences with the current static mode, so setMultiProcessMode affects only the
 * calls made after it. Getters return the given default for keys that are absent.
 */
package com.syritec.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes settings in the one preferences file "superdeals". The set methods commit;
 * applyStringSharedPreferences writes in the background.
 */
public class SharedPreferenceUtils {

    public static final String PREFERENCES_NAME = "superdeals";

    /**
     * One value for every call; once switched to multi-process, nothing here switches it back.
     */
    private static int mode = Context.MODE_PRIVATE;

    /**
     * Later opens use MODE_MULTI_PROCESS, so that a process re-reads what another one wrote.
     */
    @SuppressWarnings("deprecation")
    public static void setMultiProcessMode() {
        mode = Context.MODE_MULTI_PROCESS;
    }

    private static SharedPreferences getPreferences(Context context) {
        // With MODE_MULTI_PROCESS, each open checks the file for changes another process has
        // written.
        return context.getSharedPreferences(PREFERENCES_NAME, mode);
    }

    public static String getStringSharedPreferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean setStringSharedPreferences(Context context, String key, String value) {
        // commit writes synchronously and returns false when the write to disk failed, so it
        // blocks the calling thread until the write ends.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static void applyStringSharedPreferences(Context context, String key, String value) {
        // apply returns at once and reports no failure; reads in this process see the new value
        // immediately.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntSharedPreferences(Context context, String key, int defaultValue) {
        // A key stored with another type makes getInt throw ClassCastException instead of
        // returning the default.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean setIntSharedPreferences(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    public static long getLongSharedPreferences(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean setLongSharedPreferences(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    public static boolean getBooleanSharedPreferences(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean setBooleanSharedPreferences(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
