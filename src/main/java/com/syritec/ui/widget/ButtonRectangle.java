/*
 * The constructor chooses the look. Unless the layout tag sets android:background, it installs a
 * GradientDrawable with 2dp corners in the accent colour, and white text unless android:textColor
 * is set too. The ripple comes from Button unchanged.
 */
package com.syritec.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A flat rectangular button in the theme's accent colour (unless the layout gives a background),
 * with white text and the ripple of Button.
 */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only attributes written on the tag itself are read here; a background that comes from a
        // style is not seen by this check.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            GradientDrawable rectangle = new GradientDrawable();
            rectangle.setColor(accentColor(context));
            rectangle.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics()));
            ViewCompat.setBackground(this, rectangle);
            // Nested, so a layout that sets its own background keeps the default text colour.
            if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
                setTextColor(Color.WHITE);
            }
        }
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        // A colour attribute that resolves to anything other than a colour value falls back to the
        // fixed colour.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF1E88E5;
    }
}
