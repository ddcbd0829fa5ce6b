/*
 * The constructor builds the whole look once: an oval ShapeDrawable filled with accentColor as the
 * background, 6dp elevation for the shadow, and CENTER scaling so the image keeps its own size.
 * onMeasure only sizes the view, and accentColor is also reachable from the rest of the package.
 */
package com.syritec.ui.fab;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A round action button in the theme's accent colour, showing its image (android:src) in the
 * middle. It is 56dp across unless the layout sets a size.
 */
public class FloatingActionButton extends AppCompatImageButton {
    private final int size;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 56dp in pixels, e.g. 168 at density 3.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics()));
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(accentColor(context));
        ViewCompat.setBackground(this, circle);
        ViewCompat.setElevation(this, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics()));
        setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 56dp when the parent sets no limit, uses an exact layout size as
        // given, and shrinks to an at-most limit that is below 56dp.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        // Only a direct colour value is accepted. Anything else, such as a missing attribute,
        // falls back to the fixed colour.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFFE62E04;
    }
}
