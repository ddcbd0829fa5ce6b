// Stand-in: replaces the ad SDK's factory of splash ads (Google Play services ads).
package unnamed;

import android.content.Context;

public final class SplashAdFactory {
    private SplashAdFactory() {
    }

    public static SplashAd create(Context context) {
        return new SplashAd(context);
    }
}
