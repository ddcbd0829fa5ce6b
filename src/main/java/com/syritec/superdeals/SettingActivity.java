/*
 * Hosts the settings list (SettingFragment) in fragmentContainer and opens a sub-screen for each
 * option the list reports through OnSettingClickListener. Each handler hides the settings
 * fragment, slides a new fragment in over it and puts the transaction on the back stack.
 * ItemSelectFragment gets its options as one comma-separated string, and reports the user's pick
 * back through onItemSelected. onItemSelected stores the pick in shared preferences, applies a
 * theme change at once, then pops back to the settings list.
 */
package com.syritec.superdeals;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.syritec.storage.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ItemSelectFragment;
import unnamed.NotificationSettingsFragment;
import unnamed.SettingFragment;

public class SettingActivity extends BasicActivity implements ItemSelectFragment.ItemSelectListener, SettingFragment.OnSettingClickListener {

    private Toolbar toolbar;
    private SettingFragment settingFragment;
    /**
     * Maps each theme label offered in onDayNightClicked to an AppCompatDelegate night mode;
     * onItemSelected looks the chosen label up here, so these keys must match those list entries
     * exactly.
     */
    static Map<String, Integer> themeModes = new HashMap<>();

    static {
        themeModes.put("DAY", AppCompatDelegate.MODE_NIGHT_NO);
        themeModes.put("NIGHT", AppCompatDelegate.MODE_NIGHT_YES);
        themeModes.put("DAY NIGHT AUTO", AppCompatDelegate.MODE_NIGHT_AUTO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.menu_setting);
        }

        // A fresh fragment is only committed on first creation; after a restore the
        // FragmentManager re-attaches the saved one under the "settingFragment" tag, which is why
        // the click handlers find it by tag instead of using this field.
        settingFragment = new SettingFragment();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, settingFragment, "settingFragment").commit();
        }
    }

    @Override
    public void onNotificationsClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NotificationSettingsFragment notificationFragment = new NotificationSettingsFragment();

        // Hiding rather than replacing keeps the settings fragment alive with its state, and
        // popping the back stack entry reverses the hide so it shows again.
        if (getSupportFragmentManager().findFragmentByTag("settingFragment") != null)
            transaction.hide(getSupportFragmentManager().findFragmentByTag("settingFragment"));

        transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left,
                com.syritec.ui.R.anim.slide_out_right);
        // Back press or popBackStack undoes this transaction, removing the notification fragment
        // and re-showing the settings list.
        transaction.add(R.id.fragmentContainer, notificationFragment, "notificationFragment").addToBackStack("intoNotificationFragment").commit();
    }

    @Override
    public void onLanguageClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ItemSelectFragment itemSelectFragment = new ItemSelectFragment();

        Bundle args = new Bundle();
        // The first entry of each options string ("en" here, "USD" and "DAY" below) is the prefix
        // onItemSelected checks to tell which setting the pick belongs to.
        args.putString("itemSelectStr", "en,pt,ru,es,fr,id,it,nl,tr,vi,th,de,ko,ja,ar,pl,he");
        itemSelectFragment.setArguments(args);

        if (getSupportFragmentManager().findFragmentByTag("settingFragment") != null)
            transaction.hide(getSupportFragmentManager().findFragmentByTag("settingFragment"));

        transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left,
                com.syritec.ui.R.anim.slide_out_right);
        transaction.add(R.id.fragmentContainer, itemSelectFragment, "itemSelectFragment").addToBackStack("intoItemSelectFragment").commit();
    }

    @Override
    public void onCurrencyClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ItemSelectFragment itemSelectFragment = new ItemSelectFragment();

        Bundle args = new Bundle();
        args.putString("itemSelectStr", "USD,RUB,GBP,BRL,CAD,AUD,EUR,INR,UAH,JPY,MXN,IDR,TRY,SEK");
        itemSelectFragment.setArguments(args);

        if (getSupportFragmentManager().findFragmentByTag("settingFragment") != null)
            transaction.hide(getSupportFragmentManager().findFragmentByTag("settingFragment"));

        transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left,
                com.syritec.ui.R.anim.slide_out_right);
        transaction.add(R.id.fragmentContainer, itemSelectFragment, "itemSelectFragment").addToBackStack("intoItemSelectFragment").commit();
    }

    @Override
    public void onDayNightClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ItemSelectFragment itemSelectFragment = new ItemSelectFragment();

        Bundle args = new Bundle();
        args.putString("itemSelectStr", "DAY,NIGHT,DAY NIGHT AUTO");
        itemSelectFragment.setArguments(args);

        if (getSupportFragmentManager().findFragmentByTag("settingFragment") != null)
            transaction.hide(getSupportFragmentManager().findFragmentByTag("settingFragment"));

        transaction.setCustomAnimations(com.syritec.ui.R.anim.slide_in_right, com.syritec.ui.R.anim.slide_out_left, com.syritec.ui.R.anim.slide_in_left,
                com.syritec.ui.R.anim.slide_out_right);
        transaction.add(R.id.fragmentContainer, itemSelectFragment, "itemSelectFragment").addToBackStack("intoItemSelectFragment").commit();
    }

    @Override
    public void onItemSelected(String selectedItemKey, String selectedItemValue) {
        // A key that matches none of the three prefixes stores nothing but still pops the back
        // stack and shows the success toast.
        if (selectedItemKey.startsWith("USD")) {
            SharedPreferenceUtils.setStringSharedPreferences(SettingActivity.this, "currency", selectedItemValue);
        } else if (selectedItemKey.startsWith("en")) {
            SharedPreferenceUtils.setStringSharedPreferences(SettingActivity.this, "language", selectedItemValue);
        } else if (selectedItemKey.startsWith("DAY")) {
            // The mode is saved and also set as the process-wide default; recreate re-applies the
            // theme to this activity, and it is guarded because that call exists only from
            // Honeycomb on.
            SharedPreferenceUtils.setIntSharedPreferences(SettingActivity.this, "day_night_mode", themeModes.get(selectedItemValue));
            AppCompatDelegate.setDefaultNightMode(themeModes.get(selectedItemValue));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                recreate();
            }
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the
            // user lands on the main screen with the new theme.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Pops the selection fragment's transaction, returning to the settings list.
        getSupportFragmentManager().popBackStack();
        Toast.makeText(SettingActivity.this, R.string.tst_success, Toast.LENGTH_SHORT).show();
    }
}
