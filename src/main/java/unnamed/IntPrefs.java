/*
 * Reads and writes int values in the default SharedPreferences, always through the application
 * context taken from SuperDealApp.getInstance().
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.syritec.superdeals.SuperDealApp;

@SuppressLint("NewApi")
public class IntPrefs {
  public static int getIntPreference(String key) {
    // -1 is returned for a missing key and when the context or preferences are null, so callers
    // can't tell a stored -1 from no value.
    int defaultValue = -1;
    Context appContext = SuperDealApp.getInstance().getApplicationContext();
    if (null != appContext) {
      SharedPreferences dsp = PreferenceManager
              .getDefaultSharedPreferences(appContext);
      if (null != dsp) {
        return dsp.getInt(key, defaultValue);
      }
    }
    return defaultValue;
  }

  @SuppressLint("NewApi")
  public static void putIntPreference(String key, int value) {
    Context appContext = SuperDealApp.getInstance().getApplicationContext();
    if (null != appContext) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
              appContext).edit();
      editor.putInt(key, value);
      // apply writes to disk asynchronously on API 9 and later; commit writes synchronously on
      // older versions.
      if (Build.VERSION.SDK_INT >= 9) {
        editor.apply();
      } else {
        editor.commit();
      }
    }
  }
}
