/*
 * Has no layout of its own. It reads the pushed PushInfo and chooses between UrlRouter and
 * SimpleWebActivity by the target's prefix, or logs a push that has no target. It finishes on
 * every path, so it never stays in the back stack.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.syritec.superdeals.object.PushResult;

import unnamed.UrlRouter;

/**
 * Opened by a tap on a push notification: opens the "pushInfo" extra's target, in-app links
 * through UrlRouter and web pages in SimpleWebActivity, then finishes.
 */
public class NotificationDispatcherActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushResult.PushInfo pushInfo = (PushResult.PushInfo) getIntent().getSerializableExtra("pushInfo");
        // A missing extra gives a null pushInfo, which is treated like an empty target.
        String target = pushInfo == null ? null : pushInfo.targetUrl;

        if (TextUtils.isEmpty(target)) {
            Log.e("NotificationDispatcher", "push without a target");
        } else if (target.startsWith(UrlRouter.scheme)) {
            // Opens from in-app links are tracked here; the web branch leaves tracking to the
            // activity it starts.
            SuperDealApp.getInstance().trackEvent("PushService", "pushed", "opened");
            // must run before finish(): the handlers skip a finishing activity
            UrlRouter.route(null, this, target, null);
        } else {
            Intent intent = new Intent(this, SimpleWebActivity.class);
            intent.putExtra("url", target);
            // pushInfo cannot be null on this branch, because a null one gives an empty target and
            // takes the first branch.
            intent.putExtra("title", TextUtils.isEmpty(pushInfo.subject) ? getString(R.string.app_name) : pushInfo.subject);
            // SimpleWebActivity tracks the opened push when "from" is set
            intent.putExtra("from", "push");
            startActivity(intent);
        }
        // Reached on every branch, including an empty target, so that case ends silently apart
        // from the log line.
        finish();
    }

    @Override
    public String getScreenName() {
        return "page_notification_dispatcher_ac";
    }
}
