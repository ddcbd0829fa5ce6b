// Stand-in: replaces the ad SDK's interstitial ad listener (Google Play services ads).
// SplashActivity implements every callback, so it is a plain interface.
package unnamed;

public interface InterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
