// Stand-in: replaces the ad SDK's full-screen interstitial ad (Google Play services ads).
// No ad is ever filled: loadAd reports onAdFailedToLoad(NO_FILL) later, on the main looper, so a
// listener set right after loadAd still receives it; isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request argument is ignored here, while the real SDK sends its settings to the ad
     * service with the load.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "interstitial load, unit=" + adUnitId + " in " + context.getClass().getSimpleName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "interstitial no fill, unit=" + adUnitId);
                if (listener != null) {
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
        Log.w(TAG, "interstitial show() without a loaded ad, unit=" + adUnitId);
    }
}
