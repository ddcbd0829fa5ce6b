/*
 * draw works out three horizontal bars around the centre of the current bounds on every call. The
 * intrinsic size reports 24dp, so a host that gives no other bounds lays it out at that size.
 * setAlpha and setColorFilter change the shared Paint and call invalidateSelf, so the host
 * redraws.
 */
package com.syritec.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer icon of the toolbar: three white bars, drawn in code at 24dp square.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;

    public DrawerArrowDrawable(Resources resources) {
        density = resources.getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        // Square caps extend each bar by half the 2dp stroke at both ends, so an 18dp bar shows as
        // 20dp.
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float barWidth = 18 * density;
        float gap = 6 * density;
        // Example at density 3: the bars are 54px long and 18px apart, centred horizontally in the
        // 72px intrinsic box.
        float left = bounds.exactCenterX() - barWidth / 2;
        float right = left + barWidth;
        float centerY = bounds.exactCenterY();
        canvas.drawLine(left, centerY - gap, right, centerY - gap, paint);
        canvas.drawLine(left, centerY, right, centerY, paint);
        canvas.drawLine(left, centerY + gap, right, centerY + gap, paint);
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
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
