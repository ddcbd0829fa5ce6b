/*
 * Draws a looping ripple animation for a host view, clipped to bounds set by setBounds. The host
 * must call draw from its own drawing pass. start and stop change running, startTime and stopTime,
 * and draw reads those fields to find the animation phase. After stop, a 1000 ms fade-out plays
 * before drawing ends. When idle, only a center dot sized by progress is drawn. Each animated
 * frame posts the next invalidate, so the loop keeps running until the fade ends.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class ProgressDrawer {

    private final Paint paint = new Paint();

    private final RectF ovalRect = new RectF();

    private static final Interpolator interpolator = Interpolators.create();

    private Rect bounds = new Rect();

    private boolean running;

    private long startTime;

    private long stopTime;

    private float progress;

    private View view;

    /**
     * The four ripple colors, in the order they expand; setColors replaces the constructor's
     * presets.
     */
    private int colorOne, colorTwo, colorThree, colorFour;

    public void setColors(int one, int two, int three, int four) {
        this.colorOne = one;
        this.colorTwo = two;
        this.colorThree = three;
        this.colorFour = four;
    }

    public ProgressDrawer(View view) {
        this.view = view;
        // some preset colors
        this.colorOne = 0xB3000000;
        this.colorTwo = 0x80000000;
        this.colorThree = 0x4D000000;
        this.colorFour = 0x1A000000;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    public void start() {
        if (!running) {
            progress = 0;
            // Calling start again while running does nothing, so the cycle phase is not reset.
            startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }

    public void stop() {
        if (running) {
            progress = 0;
            // stopTime above 0 keeps draw animating through the fade. draw sets it back to 0 once
            // 1000 ms have passed.
            stopTime = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }

    public void draw(Canvas canvas) {
        final int width = bounds.width();
        final int height = bounds.height();
        final int cx = width / 2;
        final int cy = bounds.bottom - height / 2;
        boolean layerSaved = false;

        int restoreCount = canvas.save();
        canvas.clipRect(bounds);
        if (running || stopTime > 0) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // One cycle lasts 2000 ms and t maps it to 0–100. Example: 1500 ms into a cycle gives
            // t = 75. cycle counts whole cycles; during the first, the background stays colorOne.
            long duration = (now - startTime) % 2000;
            long cycle = (now - startTime) / 2000;
            float t = duration / 20f;
            if (!running) {
                // At 1000 ms after stop the fade is over: the clip is restored and nothing is
                // drawn. The next frame takes the idle branch.
                if (now - stopTime >= 1000) {
                    stopTime = 0;
                    canvas.restoreToCount(restoreCount);
                    return;
                }
                // s is the fraction of the 1000 ms fade elapsed. For example, 400 ms after stop
                // gives 400 / 10 / 100 = 0.4. r is then half the width times the interpolated 0.4.
                float s = (now - stopTime) % 1000 / (1000f / 100f) / 100f;
                float r = (float) (width / 2) * interpolator.getInterpolation(s);
                ovalRect.set(cx - r, 0, cx + r, height);
                // Everything drawn after this goes into a layer with alpha 0, limited to a
                // rectangle whose half-width grows from the center as the fade goes on.
                canvas.saveLayerAlpha(ovalRect, 0, 0);
                layerSaved = true;
            }

            // After the first cycle, the background in each quarter is the color of the ripple
            // that has just reached full size. For example, at t in [25, 50) it is colorOne, whose
            // ripple ended at t = 25.
            if (cycle == 0) {
                canvas.drawColor(colorOne);
            } else {
                if (t >= 0 && t < 25) {
                    canvas.drawColor(colorFour);
                } else if (t >= 25 && t < 50) {
                    canvas.drawColor(colorOne);
                } else if (t >= 50 && t < 75) {
                    canvas.drawColor(colorTwo);
                } else {
                    canvas.drawColor(colorThree);
                }
            }

            // Each ripple scale rises from 0 to 1 over a 50-unit window, so two or three circles
            // overlap at any time. The colorOne ripple starting at t = 75 reaches 0.5 at t = 100
            // and ends here from 0.5 to 1. At t = 60, colorThree is at 0.7 and colorFour at 0.2.
            if (t >= 0 && t <= 25) {
                drawRipple(canvas, cx, cy, colorOne, (t + 25) * 2 / 100f);
            }
            if (t >= 0 && t <= 50) {
                drawRipple(canvas, cx, cy, colorTwo, (t + 0) * 2 / 100f);
            }
            if (t >= 25 && t <= 75) {
                drawRipple(canvas, cx, cy, colorThree, (t - 25) * 2 / 100f);
            }
            if (t >= 50 && t <= 100) {
                drawRipple(canvas, cx, cy, colorFour, (t - 50) * 2 / 100f);
            }
            if (t >= 75 && t <= 100) {
                drawRipple(canvas, cx, cy, colorOne, (t - 75) * 2 / 100f);
            }
            // During the fade, the state is restored out of the transparent layer so the center
            // dot is drawn on top and stays visible.
            if (progress > 0 && layerSaved) {
                canvas.restoreToCount(restoreCount);
                restoreCount = canvas.save();
                canvas.clipRect(bounds);
                drawCenterDot(canvas, cx, cy);
            }
            // Requesting the next frame here keeps the animation going while running or fading.
            ViewCompat.postInvalidateOnAnimation(view);
        } else if (progress > 0 && progress <= 1.0f) {
            drawCenterDot(canvas, cx, cy);
        }
        canvas.restoreToCount(restoreCount);
    }

    private void drawCenterDot(Canvas canvas, int cx, int cy) {
        paint.setColor(colorOne);
        // The radius is progress times half the width, so progress 1.0 gives a dot as wide as the
        // bounds.
        canvas.drawCircle(cx, cy, progress * cx, paint);
    }

    private void drawRipple(Canvas canvas, float cx, float cy, int color,
                            float scale) {
        paint.setColor(color);
        canvas.save();
        canvas.translate(cx, cy);
        // The scale runs through the shared interpolator before use, and the circle's radius is
        // half the width scaled by it.
        float s = interpolator.getInterpolation(scale);
        canvas.scale(s, s);
        canvas.drawCircle(0, 0, cx, paint);
        canvas.restore();
    }

    /**
     * Only the clip and sizes used by draw change; no redraw is requested.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }
}
