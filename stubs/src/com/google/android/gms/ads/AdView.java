// Stand-in: replaces Google Play services' banner AdView. No ad is ever filled: loadAd logs the
// request and, later on the main looper, the no-fill failure; the view then stays empty and GONE.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;


public class AdView extends FrameLayout {
    private static final String TAG = "Ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner load, unit=" + adUnitId + ", size=" + adSize);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "banner no fill (" + AdRequest.ERROR_CODE_NO_FILL + "), unit=" + adUnitId);
                // The real AdView leaves its own visibility alone when a load fails, but this stub
                // hides itself after logging the no-fill.
                setVisibility(GONE);
            }
        });
    }
}
