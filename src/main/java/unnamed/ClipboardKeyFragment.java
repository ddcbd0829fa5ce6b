/*
 * Base fragment that reports a screen view in onCreate when getPageName is non-empty. It also
 * reports the time from onCreate to the next onResume as a Speed/Page timing. Its long-click
 * listener finds the string-resource key whose text a TextView shows, opens a content list page
 * for that key in a viewer and copies the key to the clipboard. With the empty name returned here,
 * only the timing is sent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;

import java.text.MessageFormat;

public class ClipboardKeyFragment extends Fragment implements PageNameProvider {

    /**
     * Set in onCreate and cleared once onResume reports it, so the timing goes out once per
     * creation; zero means nothing is pending.
     */
    long startTime = 0;

    /**
     * 长按记录key显示到剪切板
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The view is cast without a check, so this listener only works on TextViews.
            String text = ((TextView)view).getText().toString();
            String keyByValue = AppUtils.getKeyByValue(getActivity(), R.string.class, text);
            // An all-digit result is treated as meaning no key was found for the text.
            if(TextUtils.isDigitsOnly(keyByValue)){
                Toast.makeText(getActivity(), "not found the key maybe from server", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    String urlPattern = "http://content-admin.example/v2/content/list?namespace={0}&pageIndex=1";
                    // The key fills {0}; for example, app_name gives namespace=app_name in the
                    // query.
                    String url = MessageFormat.format(urlPattern, keyByValue);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the key that the view's text was found under.
                clipboard.setText(keyByValue);
                Toast.makeText(getActivity(), "key:"+keyByValue+"in your clipboard now!", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 统计页面初始化情况
        if(!TextUtils.isEmpty(getPageName())) {
            SuperDealApp.getInstance().trackScreen(getPageName());
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计页面加载时间
        if(startTime != 0) {
            // For example, created at 1000 ms and resumed at 1350 ms reports 350.
            long loadTime = System.currentTimeMillis() - startTime;
            SuperDealApp.getInstance().trackTiming("Speed", "Page", getPageName(), loadTime);
            startTime = 0;
        }
    }

    @Override
    public String getPageName() {
        return "";
    }

}
