/*
 * Builds a vertical column of three switches in code, one per push type, each reading and writing
 * a boolean preference keyed by that type. Every toggle writes at once, so there is no save step,
 * and a type with no stored preference shows as on. onActivityCreated then sets the action bar
 * title, which needs the host to be an AppCompatActivity.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.syritec.common.android.AndroidUtils;
import com.syritec.storage.SharedPreferenceUtils;
import com.syritec.superdeals.R;
import com.syritec.superdeals.object.PushCons;

/**
 * One switch per push type, stored as a boolean preference under the type's PushCons key
 * (default on), which PushService reads before it shows a notification.
 */
public class NotificationSettingsFragment extends ClipboardKeyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same 16dp value pads the column and, halved, the top and bottom of each switch.
        int padding = AndroidUtils.dp2px(getActivity(), 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(createSwitch(PushCons.promotion, R.string.notification_promotion, padding));
        layout.addView(createSwitch(PushCons.latest_buys, R.string.notification_latest_buys, padding));
        layout.addView(createSwitch(PushCons.youmaylike, R.string.notification_youmaylike, padding));
        return layout;
    }

    private Switch createSwitch(final String key, int textId, int padding) {
        Switch toggle = new Switch(getActivity());
        // The tag keeps the preference key on the view itself, next to the listener that writes
        // it.
        toggle.setTag(key);
        toggle.setText(textId);
        toggle.setPadding(0, padding / 2, 0, padding / 2);
        // Read before the listener is attached, so setting the initial state does not write the
        // value back.
        toggle.setChecked(SharedPreferenceUtils.getBooleanSharedPreferences(getActivity(), key, true));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtils.setBooleanSharedPreferences(getActivity(), key, isChecked);
            }
        });
        return toggle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException when the host is not an AppCompatActivity; a host
        // without an action bar keeps its current title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.notification_settings);
        }
    }

    @Override
    public String getPageName() {
        return "page_notification_setting_frag";
    }
}
