// Stand-in: replaces the ad SDK's splash ad listener (Google Play services ads).
// SplashActivity2 implements every callback, so it is a plain interface.
package unnamed;

public interface SplashAdListener {
    void onAdLoaded();

    void onAdImpression();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdFailedToLoad(SplashAdError error);

    void onAdFailedToLoad(int errorCode);
}
