/*
 * onFinishInflate runs after the layout's children are attached: it spaces and hides them, then
 * appends the main button last, so the button sits at the bottom of the column. The main button's
 * click calls toggle, which flips expanded and shows or hides every child except the main button.
 * expanded starts false, matching the hidden children.
 */
package com.syritec.ui.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of floating action buttons under one "+" button. The buttons that the layout puts in
 * it are hidden until toggle() (or a tap on the "+") shows them; the next toggle hides them again.
 */
public class FloatingActionsMenu extends LinearLayout {
    private FloatingActionButton mainButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageDrawable(new PlusDrawable(context));
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int margin = dp(8);
        // LayoutParams here is LinearLayout's, which the children of this layout carry. The 8dp
        // bottom margin spaces the buttons apart.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((LayoutParams) child.getLayoutParams()).bottomMargin += margin;
            child.setVisibility(GONE);
        }
        // Added after the loop, so it is neither hidden nor given the extra margin.
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the menu's buttons when they are hidden, hides them when they are shown.
     */
    public void toggle() {
        expanded = !expanded;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Skipping the main button keeps the toggle reachable when the menu collapses.
            if (child != mainButton) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
        // Turning the plus by 135 degrees leaves it as a cross, and rotating back to 0 restores
        // the plus, each over 200 ms.
        mainButton.animate().rotation(expanded ? 135f : 0f).setDuration(200).start();
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * A white plus sign, 14dp across.
     */
    private static class PlusDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        PlusDrawable(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // 14dp in pixels, e.g. 42 at density 3. It is the intrinsic size, so with CENTER
            // scaling the plus is drawn at this size.
            size = Math.round(14 * density);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(2 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            // Each line runs half the size to either side of the bounds' centre, so the plus is
            // centred whatever the bounds are.
            float half = size / 2f;
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx, cy - half, cx, cy + half, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
