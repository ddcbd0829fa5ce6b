/*
 * Shows a splash layout while racing an interstitial ad load against a 1500 ms timer. Whichever
 * finishes first on the UI thread sets timeout, so only one of them acts. A loaded ad hides the
 * splash view and is shown; if the timer wins instead, it opens MainActivity and finishes this
 * activity. onPause forces timeout and stops the timer, and onResume then either shows a loaded ad
 * or moves on. In parallel, home data is fetched and cached in shared preferences under
 * HomeFragment's keys.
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiUrls;
import unnamed.HomeDataRequester;
import unnamed.HomeFragment;
import unnamed.Logger;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd interstitial;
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

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestAd();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("Ads onAdLoaded", "onAdLoaded");
                // The splash view is hidden on every load, even when timeout is already true and
                // the ad is not shown here.
                splashView.setVisibility(View.GONE);
                if (!timeout) {
                    timeout = true;
                    // Cancelling the timer keeps its pending task from opening MainActivity behind
                    // the ad.
                    timer.cancel();
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("Ads onAdFailedToLoad", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Logger.d("Ads onAdOpened", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Logger.d("Ads onAdLeftApplication", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Logger.d("Ads onAdClosed", "onAdClosed");
            }
        });
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread; posting to the UI thread keeps the
                // timeout check and the activity start on the same thread as the lifecycle
                // methods.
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
        }, 1500);

        // Fetched independently of the ad and the timer; the result is only cached, so a failure
        // just logs and navigation is unaffected.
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
                // The response is serialised to JSON and stored together with the write time in
                // epoch milliseconds; if serialisation throws IOException neither value is
                // written.
                String homeJson = JsonMapper.pojo2json(homeData);
                SharedPreferenceUtils.setStringSharedPreferences(SuperDealApp.getInstance(), HomeFragment.SP_HOME_DATA_KEY, homeJson);
                SharedPreferenceUtils.setLongSharedPreferences(SuperDealApp.getInstance(), HomeFragment.SP_LAST_HOME_DATA_TIME_KEY, System.currentTimeMillis());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // Stopping the timer and forcing timeout means a later onAdLoaded will not show the ad
        // while this activity is in the background, and onResume decides what happens on return.
        timer.cancel();
        timeout = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A loaded ad takes priority on resume; otherwise navigation only happens once timeout
            // is set, so the first onResume right after onCreate leaves the timer in charge.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            } else if (timeout) {
                openMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
