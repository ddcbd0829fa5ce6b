/*
 * Receives system window insets through onApplyWindowInsets on API 21 and later, or through
 * fitSystemWindows below it, and both routes end in applyInsets. applyInsets stores a copy, hands
 * that copy to any registered OnInsetsCallback and invalidates, after which draw paints the scrim
 * bands over the children along the inset edges. A callback registered after insets have arrived
 * is called at once with the stored copy, so it does not matter whether registration or the first
 * insets come first.
 */
package com.syritec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A FrameLayout that takes the system window insets itself instead of padding its content: it
 * draws a dark scrim over the inset areas (the status bar) and tells its OnInsetsCallback, so the
 * content can move out of the way.
 */
public class ScrimInsetsLayout extends FrameLayout {
    private final Paint scrimPaint = new Paint();
    /**
     * Null until the first insets arrive; while it is null, draw paints no scrim and
     * setOnInsetsCallback makes no immediate call.
     */
    private Rect insets;
    private OnInsetsCallback onInsetsCallback;

    public ScrimInsetsLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrimPaint.setColor(0x44000000);
        setFitsSystemWindows(true);
        // A FrameLayout normally has its own drawing skipped, so clearing willNotDraw is what
        // makes draw run and paint the scrim.
        setWillNotDraw(false);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 21) {
            applyInsets(new Rect(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom()));
            // The insets are consumed, so the children do not receive them as well; the content
            // learns of them only through the callback.
            return windowInsets.consumeSystemWindowInsets();
        }
        return super.onApplyWindowInsets(windowInsets);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean fitSystemWindows(Rect systemInsets) {
        // Reached below API 21, where onApplyWindowInsets does not exist.
        applyInsets(systemInsets);
        // Returning true marks the insets as consumed on the pre-21 path too.
        return true;
    }

    private void applyInsets(Rect systemInsets) {
        // The callback is handed this stored object itself, so a callback that changes the Rect
        // also changes what draw paints.
        insets = new Rect(systemInsets);
        if (onInsetsCallback != null) {
            onInsetsCallback.onInsetsChanged(insets);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first by super.draw, so the scrim lies on top of them.
        super.draw(canvas);
        if (insets != null) {
            int width = getWidth();
            int height = getHeight();
            // The top and bottom bands span the full width, and the side bands run only between
            // them, so the corners are painted once. Example: on a 1080 by 1920 view with top 72
            // and bottom 0, the top band covers y 0 to 72 and the side bands cover y 72 to 1920.
            canvas.drawRect(0, 0, width, insets.top, scrimPaint);
            canvas.drawRect(0, height - insets.bottom, width, height, scrimPaint);
            canvas.drawRect(0, insets.top, insets.left, height - insets.bottom, scrimPaint);
            canvas.drawRect(width - insets.right, insets.top, width, height - insets.bottom, scrimPaint);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.onInsetsCallback = onInsetsCallback;
        if (onInsetsCallback != null && insets != null) {
            onInsetsCallback.onInsetsChanged(insets);
        }
    }

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
