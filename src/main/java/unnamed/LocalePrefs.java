/*
 * Reads the stored language and currency through SharedPreferenceUtils, falling back to "en" and
 * "USD" when nothing is stored.
 */
package unnamed;

import android.content.Context;

import com.syritec.storage.SharedPreferenceUtils;

public class LocalePrefs {
    public static String getLanguage(Context context) {
       return SharedPreferenceUtils.getStringSharedPreferences(context, "language", "en");
    }

    public static String getCurrency(Context context) {
        return SharedPreferenceUtils.getStringSharedPreferences(context, "currency", "USD");
    }
}
