/*
 * Runs the same splash flow as the interstitial version, but drives it through a SplashAd obtained
 * from SplashAdFactory and allows a 4000 ms window before falling back to MainActivity. The ad
 * load, the timer and the home-data fetch all start in onCreate. Of the ad load and the timer, the
 * first to run on the UI thread sets timeout and wins. onPause stops the timer and sets timeout,
 * and onResume shows a still-loaded ad or, once timeout is set, opens MainActivity. Successful
 * home-data responses are serialised to JSON and cached with a timestamp under HomeFragment's
 * preference keys.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.syritec.common.json.JsonMapper;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.object.HomeData;
import com.google.android.gms.ads.AdRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiUrls;
import unnamed.HomeDataRequester;
import unnamed.HomeFragment;
import unnamed.Logger;
import unnamed.SplashAd;
import unnamed.SplashAdError;
import unnamed.SplashAdFactory;
import unnamed.SplashAdListener;

public class SplashActivity2 extends AppCompatActivity {
    private SplashAd splashAd;
    /**
     * Set on the UI thread by the timer, a shown ad or onPause. Once true, onAdLoaded no longer
     * shows the ad and onResume takes over navigation.
     */
    public boolean timeout;
    private Timer timer;
    private View splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        splashView = findViewById(R.id.splashView);

        splashAd = SplashAdFactory.create(this);
        requestAd();
        splashAd.setListener(new SplashAdListener() {
            @Override
            public void onAdLoaded() {
                // Runs even when timeout is already set; only the show below is guarded.
                splashView.setVisibility(View.GONE);
                if (!timeout) {
                    timeout = true;
                    // Without this cancel the 4000 ms task would still fire and open MainActivity
                    // while the ad is on screen.
                    timer.cancel();
                    splashAd.show();
                }
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

            // Failures of either kind are ignored; the timer alone then moves the user on.
            @Override
            public void onAdFailedToLoad(SplashAdError errorCode) {

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Hop to the UI thread so the timeout flag is read and written on the same thread
                // as the lifecycle methods.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!timeout) {
                            timeout = true;
                            openMainActivity();
                        }
                    }
                });
            }
        }, 4000);
        // The fetch only fills the cache; neither its success nor its failure affects when the
        // activity navigates.
        HomeDataRequester.getInstance().getHomeData(ApiUrls.getUrl("homeApi"), homeDataListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResult) {
                Logger.i("get from splash page failed!");
            }
        });
    }

    public Response.Listener<HomeData> homeDataListener = new Response.Listener<HomeData>() {
        @Override
        public void onResponse(HomeData homeData) {
            try {
                Logger.i("get from splash page success!");
                String homeJson = JsonMapper.pojo2json(homeData);
                SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), HomeFragment.SP_HOME_DATA_KEY, homeJson);
                // The stored time is epoch milliseconds taken at write time; an IOException from
                // pojo2json skips both writes.
                SharedPreferenceUtils.setLongSharedPreferences(SuperDealApp.getInstance(), HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, System.currentTimeMillis());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The ad unit id is passed with each load rather than set on the ad object.
        splashAd.loadAd("ca-app-pub-0000000000000000/1111111111", adRequest);
    }

    @Override
    public void onPause() {
        timer.cancel();
        // Forcing timeout here means a load finishing in the background is not shown by
        // onAdLoaded, and the next onResume navigates or shows the loaded ad.
        timeout = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On the first resume after onCreate, timeout is still false and no ad is loaded, so
            // nothing happens and the timer stays in charge.
            if (splashAd != null && splashAd.isLoaded()) {
                splashAd.show();
            } else if (timeout) {
                openMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(SplashActivity2.this, MainActivity.class));
        finish();
    }
}
