/*
 * Static helpers over the Android platform: sharing and copying text, converting dp to pixels,
 * asking the package manager about installed apps and this app's version, and showing or hiding
 * the soft keyboard. hideIME only chooses a view and then leaves the work to hideKeyboard.
 */
package com.syritec.common.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtils {

    /**
     * Offers text to the apps that take ACTION_SEND, through the system chooser.
     */
    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the system picker every time, titled with subject, rather than going
        // straight to a remembered default app.
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px instead of 4.
        return (int) (dp * density + 0.5f);
    }

    public static boolean isPkgInstalled(Context context, String pkg) {
        if (pkg == null || pkg.length() == 0) {
            return false;
        }
        try {
            // Only the exception tells that the package is missing; the returned info is not read.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view, or shows it when hide is false.
     */
    public static void hideIME(Activity activity, boolean hide) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view still has a window token, so the keyboard can
            // still be hidden.
            focus = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, focus, hide);
    }

    /**
     * Hides the soft keyboard of view, or shows it when hide is false.
     */
    public static void hideKeyboard(Context context, View view, boolean hide) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || view == null) {
            return;
        }
        if (hide) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // The view takes focus first so that the input method is attached to it before
            // showSoftInput asks for the keyboard.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The versionName of this app, or "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so callers always get a string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
