/*
 * Shows a scanned or shared text in an editable field and offers actions on it: open it
 * externally, copy it, share it, save it as a favorite, or open a QR image of it from a web chart
 * service. The text comes from a "result" extra or, when that is empty, from the standard subject
 * and text extras. Each action reads the field when clicked, so the user's edits are used. A
 * banner ad is added at the bottom of the screen, and the soft keyboard is hidden shortly after
 * creation.
 */
package com.syritec.superdeals.zxing.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syritec.common.android.AndroidUtils;
import com.syritec.superdeals.BasicActivity;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.Ads;
import com.syritec.superdeals.object.FavoritesInfo;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import unnamed.ProductDao;
import unnamed.UrlOpener;

public class QRCodeResultActivity extends BasicActivity {
    private Toolbar toolbar;
    private EditText resultEdit;
    private RelativeLayout openLayout;
    private RelativeLayout copyLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout qrImageLayout;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_qr_code_result);

        toolbar = (Toolbar) findViewById(R.id.tb);
        resultEdit = (EditText) findViewById(R.id.edit_result);
        openLayout = (RelativeLayout) findViewById(R.id.show_open_ll);
        copyLayout = (RelativeLayout) findViewById(R.id.show_copy_ll);
        shareLayout = (RelativeLayout) findViewById(R.id.show_share_ll);
        favoriteLayout = (RelativeLayout) findViewById(R.id.show_favorite_ll);
        qrImageLayout = (RelativeLayout) findViewById(R.id.show_qr_code_ll);
        setSupportActionBar(toolbar);
        // The toolbar was installed just above, so the action bar exists here; the up arrow it
        // enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_qr_code_result);
        Intent intent = getIntent();
        if (intent != null) {
            String result = intent.getStringExtra("result");
            // Fallback for shared content: subject and text are joined with no separator, so
            // subject "Deal" and text "50% off" give "Deal50% off". Either part may be missing; if
            // both are missing, result stays null and the field shows empty.
            if (TextUtils.isEmpty(result)) {
                if (intent.getStringExtra(Intent.EXTRA_SUBJECT) != null) {
                    result = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                }
                if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                    if (result != null) {
                        result = result + intent.getStringExtra(Intent.EXTRA_TEXT);
                    } else {
                        result = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                }
                resultEdit.setText(result);
                // This toast appears only on the shared-content path, never when a "result" extra
                // was supplied.
                Toast.makeText(this, R.string.tst_add_favorites, Toast.LENGTH_SHORT).show();
            } else {
                resultEdit.setText(result);
            }
            // The text is tracked as received, and it can be null on the shared-content path.
            SuperDealApp.getInstance().trackEvent("dataAnalytics", "QRCodeResult", result);
        }
        openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from opening the text is printed, so an unopenable value
                    // leaves the screen unchanged.
                    UrlOpener.openInExternalApp(QRCodeResultActivity.this, resultEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the older android.text ClipboardManager API; any failure is silently
                    // ignored, and the success toast is then not shown.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(resultEdit.getText().toString());
                    Toast.makeText(QRCodeResultActivity.this, R.string.tip_copy_success, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.share(QRCodeResultActivity.this, getString(R.string.app_name), resultEdit.getText().toString());
            }
        });

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites saved here have an empty image path, and both the target URL and the
                // title are the current field text.
                FavoritesInfo info = new FavoritesInfo();
                info.imagePath = "";
                info.targetUrl = resultEdit.getText().toString();
                info.title = resultEdit.getText().toString();
                ProductDao.addFavorite(info);
                Toast.makeText(QRCodeResultActivity.this, R.string.toast_add_succ, Toast.LENGTH_SHORT).show();
                SuperDealApp.getInstance().trackEvent("dataAnalytics", "AddFavorites", resultEdit.getText().toString());
            }
        });

        qrImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                try {
                    // The text is URL-encoded as UTF-8 and placed in the chl parameter of a
                    // 300x300 QR chart request. The encoded value contains only letters, digits,
                    // plus signs, percent escapes and a few marks, so MessageFormat's quote
                    // handling leaves it unchanged.
                    url = MessageFormat.format("https://chart.googleapis.com/chart?cht=qr&chl={0}&choe=UTF-8&chs=300x300",
                            URLEncoder.encode(resultEdit.getText().toString(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset, so this branch is not expected to run; if it
                    // did, url would remain null when passed on.
                    e.printStackTrace();
                }
                UrlOpener.openInExternalApp(QRCodeResultActivity.this, url);
            }
        });
        // The ad view is created in code with the application context and given the standard
        // banner size.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(Ads.UNIT_ID);
        adView.setAdSize(AdSize.BANNER);

        // The ad sits in a new LinearLayout added over the inflated content, with the FrameLayout
        // params anchoring it bottom-center.
        LinearLayout layout = new LinearLayout(getApplicationContext());
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addContentView(layout, params);
        layout.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Do delay action about 0.1 second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread in onCreate, so this runs on the UI
                // thread after the 100 ms delay.
                AndroidUtils.hideIME(QRCodeResultActivity.this, true);
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item finishes the activity and reports the item as handled; any other item
        // is passed to the superclass, and its result is returned.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public String getScreenName() {
        // A constant screen name that the base class can query, identical for every instance of
        // this screen.
        return "page_qr_code_result_ac";
    }
}
