/*
 * Compares a remote update's version code with the installed one and, when the remote is newer,
 * shows a non-cancelable dialog. Its positive button opens the download URL with an ACTION_VIEW
 * intent. The installed package info is read once when the class loads and kept in static fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;
import com.syritec.superdeals.object.AppUpdateResult;

public class UpdateChecker {

    private static final String packageName;

    private static final int versionCode;

    private static final String versionName;

    static {
        // Any failure reading package info is ignored, leaving versionCode at 0 and versionName
        // null. With code 0, any remote version above 0 counts as newer.
        PackageInfo packageInfo = null;
        try {
            Context context = SuperDealApp.getInstance();
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {

        }
        packageName = SuperDealApp.getInstance().getPackageName();
        versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        versionName = packageInfo == null ? null : packageInfo.versionName;
    }

    public static void checkUpdate(Context context, final AppUpdateResult.UpdateInfo updateInfo) {
        // Only a strictly greater remote code shows the dialog. For example, installed 12 with
        // remote 12 returns here, and remote 13 prompts.
        if (updateInfo.versionCode <= versionCode) {
            return;
        }
        showUpdateDialog(context, updateInfo); // 弹出版本更新对话框
    }

    public static void openDownloadUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showUpdateDialog(final Context context, final AppUpdateResult.UpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Found New Version");
        builder.setMessage(updateInfo.updateContent);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDownloadUrl(context, updateInfo.downloadUrl);
            }
        });
        // Back or an outside tap can't close the dialog, so the user has to pick one of the two
        // buttons.
        builder.setCancelable(false);
        // The dialog is shown only for an Activity that isn't finishing; for any other context it
        // is built but never shown.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
    }
}
