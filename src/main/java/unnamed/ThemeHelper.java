/*
 * Applies the saved app theme to an activity by mapping the int stored under "app_theme" in the
 * default preferences to a style. Two tables exist: one for SuperDealsBaseActivity instances on
 * API 21 and later, and the "LollipopDoNotUse" styles for every other case. Both use the same
 * index order, so adding or moving a theme means changing both switches. setTheme affects only
 * views inflated afterwards, so this must run before the activity sets its content.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealsBaseActivity;

public class ThemeHelper {
    public static void applyTheme(Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // -1 is returned when no theme was saved, so it falls to the default case, which picks the
        // same style as index 0.
        int theme = sp.getInt("app_theme", -1);

        // Both conditions must hold for the first table; an older API level or any other activity
        // type uses the second.
        if (activity instanceof SuperDealsBaseActivity && Build.VERSION.SDK_INT >= 21) {
            switch (theme) {
                // Even indexes give the plain style and the following odd index its Bw variant.
                // For example, 9 picks GreenTheme_LightBw here and GreenLollipopDoNotUse_LightBw
                // in the other table.
                case 0:
                    activity.setTheme(R.style.RedTheme_Dark);
                    break;
                case 1:
                    activity.setTheme(R.style.RedTheme_DarkBw);
                    break;
                case 2:
                    activity.setTheme(R.style.GreenTheme_Dark);
                    break;
                case 3:
                    activity.setTheme(R.style.GreenTheme_DarkBw);
                    break;
                case 4:
                    activity.setTheme(R.style.PinkTheme_Dark);
                    break;
                case 5:
                    activity.setTheme(R.style.PinkTheme_DarkBw);
                    break;

                // Indexes 6 to 11 are the Light styles for red, green and blue. Blue's Dark pair
                // comes later, at 12 and 13.
                case 6:
                    activity.setTheme(R.style.RedTheme_Light);
                    break;
                case 7:
                    activity.setTheme(R.style.RedTheme_LightBw);
                    break;

                case 8:
                    activity.setTheme(R.style.GreenTheme_Light);
                    break;

                case 9:
                    activity.setTheme(R.style.GreenTheme_LightBw);
                    break;

                // From 10 on, the order is blue light, blue dark, black dark, white light and
                // default dark, each followed by its Bw index.
                case 10:
                    activity.setTheme(R.style.BlueTheme_Light);
                    break;

                case 11:
                    activity.setTheme(R.style.BlueTheme_LightBw);
                    break;

                case 12:
                    activity.setTheme(R.style.BlueTheme_Dark);
                    break;

                case 13:
                    activity.setTheme(R.style.BlueTheme_DarkBw);
                    break;
                case 14:
                    activity.setTheme(R.style.BlackTheme_Dark);
                    break;
                case 15:
                    activity.setTheme(R.style.BlackTheme_DarkBw);
                    break;
                case 16:
                    activity.setTheme(R.style.WhiteTheme_Light);
                    break;
                case 17:
                    activity.setTheme(R.style.WhiteTheme_LightBw);
                    break;
                case 18:
                    activity.setTheme(R.style.DefaultTheme_Dark);
                    break;
                case 19:
                    activity.setTheme(R.style.DefaultTheme_DarkBw);
                    break;
                // Any index outside 0 to 19, the unset -1 among them, lands here.
                default:
                    activity.setTheme(R.style.RedTheme_Dark);
                    break;
            }
        } else {
            // Same index-to-color mapping as the first table. For example, 14 gives the black dark
            // style in both.
            switch (theme) {
                case 0:
                    activity.setTheme(R.style.RedLollipopDoNotUse_Dark);
                    break;
                case 1:
                    activity.setTheme(R.style.RedLollipopDoNotUse_DarkBw);
                    break;
                case 2:
                    activity.setTheme(R.style.GreenLollipopDoNotUse_Dark);
                    break;
                case 3:
                    activity.setTheme(R.style.GreenLollipopDoNotUse_DarkBw);
                    break;
                case 4:
                    activity.setTheme(R.style.PinkLollipopDoNotUse_Dark);
                    break;
                case 5:
                    activity.setTheme(R.style.PinkLollipopDoNotUse_DarkBw);
                    break;
                case 6:
                    activity.setTheme(R.style.RedLollipopDoNotUse_Light);
                    break;
                case 7:
                    activity.setTheme(R.style.RedLollipopDoNotUse_LightBw);
                    break;
                case 8:
                    activity.setTheme(R.style.GreenLollipopDoNotUse_Light);
                    break;
                case 9:
                    activity.setTheme(R.style.GreenLollipopDoNotUse_LightBw);
                    break;
                case 10:
                    activity.setTheme(R.style.BlueLollipopDoNotUse_Light);
                    break;
                case 11:
                    activity.setTheme(R.style.BlueLollipopDoNotUse_LightBw);
                    break;
                case 12:
                    activity.setTheme(R.style.BlueLollipopDoNotUse_Dark);
                    break;
                case 13:
                    activity.setTheme(R.style.BlueLollipopDoNotUse_DarkBw);
                    break;
                case 14:
                    activity.setTheme(R.style.BlackLollipopDoNotUse_Dark);
                    break;
                case 15:
                    activity.setTheme(R.style.BlackLollipopDoNotUse_DarkBw);
                    break;
                case 16:
                    activity.setTheme(R.style.WhiteLollipopDoNotUse_Light);
                    break;
                case 17:
                    activity.setTheme(R.style.WhiteLollipopDoNotUse_LightBw);
                    break;
                case 18:
                    activity.setTheme(R.style.DefaultLollipopDoNotUse_Dark);
                    break;
                case 19:
                    activity.setTheme(R.style.DefaultLollipopDoNotUse_DarkBw);
                    break;
                // The fallback mirrors the first table's default, so an unset theme picks the red
                // dark style on either path.
                default:
                    activity.setTheme(R.style.RedLollipopDoNotUse_Dark);
                    break;
            }
        }
    }
}
