/*
 * Picks where a URL opens. URLs starting with "superdeals" go to UrlRouter. URLs containing the
 * aliExpressHost host open in a separate installed app when its package is present. Everything
 * else opens in SimpleWebActivity with "title" and "url" extras. Any exception, including the
 * NullPointerException from a null url, is printed and swallowed, so nothing opens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.syritec.common.android.AndroidUtils;
import com.syritec.superdeals.SimpleWebActivity;

/**
 * This class dispatches URLs
 * URLs are dispatched to a different application or inside the app's web view
 */
public class UrlOpener {

    /**
     * Public and non-final, so other code can change which host gets the external-app check.
     */
    public static String aliExpressHost = "s.click.aliexpress.com";

    public static void openUrl(Activity context, Fragment fragment, String url, String title) {
        try {
            if (url.startsWith("superdeals")) {
                UrlRouter.route(null, context, url, fragment);
            } else if (url.contains(aliExpressHost)) {
                // The host test is a substring match, so the host anywhere in the URL, even in a
                // query parameter, takes this branch.
                if (AndroidUtils.isPkgInstalled(context, "com.alibaba.aliexpresshd")) {
                    UrlOpener.openInExternalApp(context, url);
                } else {
                    Intent intent = new Intent(context, SimpleWebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            } else {
                // FLAG_ACTIVITY_NEW_TASK starts the web screen in a new task even though the
                // caller is an Activity.
                Intent intent = new Intent(context, SimpleWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_VIEW lets the system pick an app for the URI; when none can, the exception is printed
     * and swallowed.
     */
    public static void openInExternalApp(Activity context, String targetUrl) {
        try {
            Uri uri = Uri.parse(targetUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Opens the URL inside the app's web activity, without a title
     */
    public static void openInWebView(Activity activity, String targetUrl) {
        // Unlike openUrl, no "title" extra is set.
        try {
            Intent intent = new Intent(activity, SimpleWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", targetUrl);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
