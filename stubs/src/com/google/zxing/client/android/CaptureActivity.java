// Stand-in: replaces the barcode scanner activity of the zxing Android app (a camera preview that
// decodes what it sees), which no registry serves and which needs a camera. This one decodes a QR
// code from the image that its intent's data Uri names, with zxing core, opens
// QRCodeResultActivity with the extra "result" = the decoded text, and finishes. Without a data
// Uri, or when no QR code is found in the image, it just finishes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syritec.superdeals.zxing.view.QRCodeResultActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent() != null ? getIntent().getData() : null;
        String text = data != null ? decode(data) : null;
        if (text != null) {
            Intent intent = new Intent(this, QRCodeResultActivity.class);
            // When started with its scan intent, the zxing app's scanner hands the text back to
            // the caller with setResult under "SCAN_RESULT"; this stub never sets a result and
            // opens QRCodeResultActivity instead.
            intent.putExtra("result", text);
            startActivity(intent);
        } else {
            Log.w(TAG, "no QR code decoded from " + data);
        }
        finish();
    }

    /** The text of the QR code in the image at the Uri, or null when there is none to read. */
    private String decode(Uri uri) {
        Bitmap bitmap;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing more to read from it.
                }
            }
        }
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
