/*
 * Tests of the QR screens. CaptureActivity, given the file URI of a QR image, decodes it, starts
 * QRCodeResultActivity with the text in the result extra and finishes. The result screen shows the
 * text and acts on it through its open, QR image, copy, share and favorite rows. The image is
 * drawn at test time with zxing's writer, so decoding meets a real code. A plain-text share
 * resolved through the package manager reaches the same result screen.
 */
package com.syritec.superdeals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syritec.superdeals.zxing.view.QRCodeResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrCodeTest extends AppTestBase {
    /**
     * Holds a space and an ampersand, so the chart URL below must carry it URL-encoded.
     */
    private static final String TEXT = "http://localhost/deal?id=7&name=red tea";

    /** A PNG file of a QR code holding the text, drawn pixel by pixel from zxing's matrix. */
    private static Uri qrImage(String text) throws Exception {
        // The matrix is at least the requested 200 by 200, and its own width and height are read
        // back below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: set cells become opaque black, the rest opaque white.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // A fixed name in the cache dir, overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 changes nothing and the decoder reads the exact
        // pixels.
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Opens the result screen the way the scanner starts it, with the text in the result extra.
     */
    private static QRCodeResultActivity result(String text) {
        return Robolectric.buildActivity(QRCodeResultActivity.class,
                new Intent().putExtra("result", text)).setup().get();
    }

    private static String shown(QRCodeResultActivity screen) {
        return ((EditText) screen.findViewById(R.id.edit_result)).getText().toString();
    }

    @Test
    public void scanLinkWithoutImageFinishes() {
        // Opened by its deep link with no image data, the scanner finishes without starting
        // anything.
        CaptureActivity capture = CategoryTest.open(CaptureActivity.class, "superdeals://app/qrscan");
        assertTrue(capture.isFinishing());
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    @Test
    public void scannedImageIsDecodedAndShownOnResultScreen() throws Exception {
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).setData(qrImage(TEXT));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner finishes once it has handed the decoded text on.
        assertTrue(capture.isFinishing());
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TEXT, next.getStringExtra("result"));

        QRCodeResultActivity screen = Robolectric.buildActivity(QRCodeResultActivity.class, next).setup().get();
        assertEquals(TEXT, shown(screen));
        assertEquals(screen.getString(R.string.menu_qr_code_result), screen.getSupportActionBar().getTitle());
        pass(200);
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // The ad view is the first child of the content's last child; it is expected to stay
        // hidden.
        View ad = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertEquals(View.GONE, ad.getVisibility());
        // Home in the action bar finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedTextIsJoinedOnTheShareTarget() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Deal ").putExtra(Intent.EXTRA_TEXT, TEXT);
        // Sets the component the manifest resolves a plain-text send to, as the system would
        // before delivering it.
        send.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(send, 0).activityInfo.getComponentName());
        QRCodeResultActivity screen = Robolectric.buildActivity(QRCodeResultActivity.class, send).setup().get();
        // Subject and text are joined with nothing between them, so the subject's trailing space
        // is the only separator.
        assertEquals("Deal " + TEXT, shown(screen));
        assertEquals(screen.getString(R.string.tst_add_favorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAndQrImageRowsViewTheTextAndItsChartUrl() throws Exception {
        QRCodeResultActivity screen = result(TEXT);
        // The open row views the text itself as a URI.
        screen.findViewById(R.id.show_open_ll).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(TEXT), open.getData());
        screen.findViewById(R.id.show_qr_code_ll).performClick();
        // The QR row views a chart URL holding the text URL-encoded as UTF-8, at 300 by 300.
        assertEquals("https://chart.googleapis.com/chart?cht=qr&chl=" + URLEncoder.encode(TEXT, "utf-8")
                + "&choe=UTF-8&chs=300x300", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyAndShareRowsHandOnTheText() {
        QRCodeResultActivity screen = result(TEXT);
        screen.findViewById(R.id.show_copy_ll).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.tip_copy_success), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.show_share_ll).performClick();
        // Sharing wraps the send intent in a chooser, with the text as its extra.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoriteRowStoresTextThatFavoritesLists() {
        QRCodeResultActivity screen = result(TEXT);
        screen.findViewById(R.id.show_favorite_ll).performClick();
        assertEquals(screen.getString(R.string.toast_add_succ), ShadowToast.getTextOfLatestToast());

        // The favorites screen of the main activity must list the stored text.
        final MainActivity main = openMain();
        CategoryTest.tapDrawerItem(main, R.string.menu_favorites);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View list = main.findViewById(R.id.favourites_listview);
                // The list may not exist yet while the drawer switches screens, hence the null
                // check inside the wait.
                return list != null && texts(list).contains(TEXT);
            }
        });
    }
}
