// Stand-in: replaces the ad SDK's splash (app-open) ad (Google Play services ads).
// No ad is ever filled: loadAd reports the failure later, on the main looper, through both
// onAdFailedToLoad callbacks (the error object first, then its code), so a listener set right
// after loadAd still receives it; isLoaded() stays false.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class SplashAd {
    private static final String TAG = "Ads";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;

    SplashAd(Context context) {
        this.context = context;
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        Log.i(TAG, "splash load, unit=" + adUnitId + " in " + context.getClass().getSimpleName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "splash no fill, unit=" + adUnitId);
                if (listener != null) {
                    listener.onAdFailedToLoad(new SplashAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: there is never a loaded ad. */
    public void show() {
        Log.w(TAG, "splash show() without a loaded ad");
    }
}
