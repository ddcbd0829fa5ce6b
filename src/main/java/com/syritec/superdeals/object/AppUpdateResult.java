/*
 * Plain holder parsed from JSON; the one updateInfo carries the newest version's code, notes and
 * download address.
 */
package com.syritec.superdeals.object;

/**
 * Answer of the update API.
 */
public class AppUpdateResult {
    /**
     * Null when the answer has no updateInfo field.
     */
    public UpdateInfo updateInfo;

    public AppUpdateResult() {
    }

    public static class UpdateInfo {
        /** Offered when greater than the installed version code. */
        public int versionCode;
        public String updateContent;
        public String downloadUrl;

        /**
         * The no-argument constructors let Jackson create both objects.
         */
        public UpdateInfo() {
        }
    }
}
