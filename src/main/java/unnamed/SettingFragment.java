/*
 * Builds the settings screen and wires each row to an action. The rating and feedback rows open an
 * app-store page and a prefilled email directly, and the theme row opens a dialog of color circles
 * built in code. The remaining rows call the hosting activity through OnSettingClickListener.
 * Picking a color saves its index and colors the action bar; on Lollipop and later it also colors
 * the status bar and recreates the activity. View references are taken in onCreateView and only
 * used from onActivityCreated on, so the click wiring depends on that order.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.common.android.AndroidUtils;
import com.syritec.superdeals.MainActivity;
import com.syritec.superdeals.R;
import com.syritec.superdeals.SuperDealApp;

public class SettingFragment extends ClipboardKeyFragment {
    private RelativeLayout notificationsItem;
    private RelativeLayout languageItem;

    private RelativeLayout currencyItem;

    private RelativeLayout rateItem;

    private RelativeLayout feedbackItem;
    private RelativeLayout dayNightItem;
    private RelativeLayout themeItem;
    /**
     * Colors read from the color_picker_arrays resource each time the theme dialog is built. An
     * index into this array is what gets saved as the app theme.
     */
    private int[] themeColors;

    private TextView versionText;
    private OnSettingClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so listener outlives a recreated
        // activity until onActivityCreated reassigns it to the new one.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_setting, null);

        notificationsItem = (RelativeLayout) view.findViewById(R.id.item_history);
        rateItem = (RelativeLayout) view.findViewById(R.id.item_rate);
        feedbackItem = (RelativeLayout) view.findViewById(R.id.item_feedback);
        languageItem = (RelativeLayout) view.findViewById(R.id.item_facebook);
        currencyItem = (RelativeLayout) view.findViewById(R.id.item_weibo);
        versionText = (TextView) view.findViewById(R.id.app_version_text);
        dayNightItem = (RelativeLayout) view.findViewById(R.id.item_favorites);
        themeItem = (RelativeLayout) view.findViewById(R.id.item_theme);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_setting));
        // The hosting activity must implement OnSettingClickListener; any other activity makes
        // this cast throw ClassCastException.
        listener = (OnSettingClickListener) getActivity();
        rateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package name through UrlOpener, and the
                // click is then tracked.
                UrlOpener.openInExternalApp(
                        getActivity(), "market://details?id=" + getActivity().getPackageName());

                SuperDealApp.getInstance().trackEvent("homePage", "settingFragment", "rate");
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole send is wrapped so that on a device with no app for the mailto intent,
                // where startActivity throws ActivityNotFoundException, the error is only logged.
                try {
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:support@feedback.example"));
                    emailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Super Deals In China Feedback");
                    // The body holds a greeting, blank lines for the user's text and the installed
                    // version name at the end, all with CRLF line breaks.
                    StringBuffer targetText = new StringBuffer();
                    targetText.append("Hi,").append("\r\n");
                    targetText.append("Tell us what you are thinking about...\r\n\r\n\r\n\r\n\r\n\r\n");
                    targetText.append("VersionName:"+ AndroidUtils.getVerName(getActivity())).append("\r\n");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, targetText.toString());
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        notificationsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onNotificationsClicked();
            }
        });

        languageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onLanguageClicked();
            }
        });

        currencyItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCurrencyClicked();
            }
        });

        dayNightItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDayNightClicked();
            }
        });

        themeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, so the saved theme and the color array are
                // read fresh every time it opens.
                createThemeDialog().show();
            }
        });

        // Shown as the app name, then " V ", then the version name.
        versionText.setText(getString(R.string.app_name)+" V "+ AndroidUtils.getVerName(getActivity()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(getString(R.string.menu_setting));
        }
        super.onHiddenChanged(hidden);
    }

    private AlertDialog createThemeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View boxView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_multiple_choice_dialog_content, null);
        builder.setView(boxView);
        builder.setTitle("SET THEME");
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        // ta.getColor falls back to 0 for an entry that is not a color, and the TypedArray is
        // recycled once its values are copied.
        TypedArray ta = getResources().obtainTypedArray(R.array.color_picker_arrays);
        themeColors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            themeColors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        try {
            GridLayout gridLayout = (GridLayout) boxView.findViewById(R.id.color_content_options);
            // Only the circle whose index equals the saved theme shows its first child view.
            final int savedTheme = IntPrefs.getIntPreference("app_theme");

            // Each grid child is matched to themeColors by position, so the grid must not have
            // more children than the array has colors. An extra child throws
            // ArrayIndexOutOfBoundsException, which is caught below and leaves that child and any
            // later ones unstyled.
            for (int i=0; i < gridLayout.getChildCount(); i++) {
                final FrameLayout childView = (FrameLayout) gridLayout.getChildAt(i);
                // The index is stored as the child's tag and read back in the click handler, which
                // is how a click finds its color.
                childView.setTag(i);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The dialog is dismissed first, so it closes even if saving or
                            // applying the theme fails.
                            dialog.dismiss();
                            if (v.getTag() == null) {
                                return;
                            }
                            Integer index = (Integer) v.getTag();
                            // The index is persisted and handed to the app object before
                            // applyTheme, which on Lollipop and later recreates the activity.
                            IntPrefs.putIntPreference("app_theme", index);
                            SuperDealApp.getInstance().setAppTheme(index);
                            applyTheme(themeColors[index], darkenColor(themeColors[index]));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                childView.getChildAt(0).setVisibility(savedTheme == i ? View.VISIBLE : View.GONE);
                Drawable circleDrawable = createThemeDrawable(themeColors[i]);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the circle is wrapped in a ripple whose color is the
                    // darker shade when not pressed and the base color while pressed. Older
                    // versions get the plain state-list circle.
                    int states[][] = {{-android.R.attr.state_pressed}, { android.R.attr.state_pressed}};
                    int colors[] = {darkenColor(themeColors[i]), themeColors[i]};
                    ColorStateList colorList = new ColorStateList(states, colors);
                    RippleDrawable rippleDrawable = new RippleDrawable(colorList, circleDrawable, null);
                    setViewBackground(childView, rippleDrawable);
                } else {
                    setViewBackground(childView, circleDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    private Drawable createThemeDrawable(int color) {
        // Two ovals are used: the base color normally and the darkened one while pressed. The
        // unpressed state is added first, and a StateListDrawable uses the first state set that
        // matches.
        ShapeDrawable normalDrawable = new ShapeDrawable(new OvalShape());
        normalDrawable.getPaint().setColor(color);
        ShapeDrawable pressedDrawable = new ShapeDrawable(new OvalShape());
        pressedDrawable.getPaint().setColor(darkenColor(color));

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        return listDrawable;
    }

    /**
     * Scales only the HSV value and keeps hue and saturation. For example, a value of 0.8 becomes
     * 0.72, and black stays black.
     */
    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f; // value component
        return Color.HSVToColor(hsv);
    }

    private void setViewBackground(View view, Drawable drawable) {
        // setBackground exists from Jelly Bean on; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Before Lollipop only the action bar background changes, and statusColor is not used.
     */
    public void applyTheme(int color, int statusColor) {
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(color));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar gets the darker shade. Then the activity is recreated and
                // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which clears any
                // activities above an existing MainActivity in the task.
                getActivity().getWindow().setStatusBarColor(statusColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().recreate();
                }

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "page_setting_frag";
    }

    /**
     * Row callbacks, wired in onActivityCreated: the notifications row is item_history, language
     * item_facebook, currency item_weibo and day/night item_favorites.
     */
    public static interface OnSettingClickListener {
        void onNotificationsClicked();

        void onLanguageClicked();

        void onCurrencyClicked();

        void onDayNightClicked();
    }

}
