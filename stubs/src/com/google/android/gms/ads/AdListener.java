// Stand-in: replaces the ad SDK's interstitial ad listener (Google Play services ads).
// SplashActivity implements every callback, so it is a plain interface.
package com.google.android.gms.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
