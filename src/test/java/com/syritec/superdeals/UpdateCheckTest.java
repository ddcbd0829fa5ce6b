/*
 * Checks the update dialog that MainActivity shows when the server reports a newer version.
 * homeUpdateDialog builds MainActivity, waits for a dialog and checks its title and text; the
 * tests then press a button and check the result. A direct call to UpdateChecker with the
 * installed version code shows that an equal version opens no new dialog.
 */
package com.syritec.superdeals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.syritec.superdeals.object.AppUpdateResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import unnamed.UpdateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends AppTestBase {
    /**
     * Set by homeUpdateDialog, so each test calls that first.
     */
    private MainActivity main;

    private AlertDialog homeUpdateDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check answers after the activity is set up, so the dialog appears only
        // later.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Found New Version",
                "New: faster search, a featured deals page and bug fixes.")));
        return dialog;
    }

    @Test
    public void newerServerVersionOffersUpdateThatOpensDownloadUrl() {
        AlertDialog dialog = homeUpdateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks posted by the click before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download URL is the server base URL followed by "/app".
        assertEquals(Uri.parse(baseUrl() + "/app"), intent.getData());
    }

    @Test
    public void cancelClosesDialogAndEqualVersionShowsNothing() throws Exception {
        AlertDialog dialog = homeUpdateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        AppUpdateResult.UpdateInfo same = new AppUpdateResult.UpdateInfo();
        // Using the installed version code makes the offered version equal, not newer.
        same.versionCode = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        same.updateContent = "same";
        UpdateChecker.checkUpdate(main, same);
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog is still the old cancelled one, so checkUpdate showed nothing new.
        assertSame(dialog, latest);
    }
}
