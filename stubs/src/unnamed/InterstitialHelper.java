// Stand-in: replaces the ad SDK's full-screen interstitial ad (Google Play services ads).
// No ad is ever filled: loadAd reports onAdFailedToLoad(NO_FILL) later, on the main looper, so a
// listener set right after loadAd still receives it; isLoaded() stays false.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialHelper {
    private static final String TAG = "Ads";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private InterstitialListener listener;

    public InterstitialHelper(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfig request) {
        Log.i(TAG, "interstitial load, unit=" + adUnitId + " in " + context.getClass().getSimpleName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "interstitial no fill, unit=" + adUnitId);
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequestConfig.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: there is never a loaded ad. */
    public void show() {
        Log.w(TAG, "interstitial show() without a loaded ad, unit=" + adUnitId);
    }
}
