/*
 * onTouchEvent starts a ripple at the press point by setting rippleRadius to 0. onDraw draws it
 * over the normal button, enlarges it and asks for the next animation frame until the radius
 * passes the view's diagonal. A rippleRadius of -1 means no ripple.
 */
package com.syritec.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A button that draws a ripple from the touch point. The ripple grows by the ripple speed, in
 * pixels, on every frame until it covers the button.
 */
public class Button extends AppCompatButton {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleSpeed = 10f;
    private float rippleX;
    private float rippleY;
    private float rippleRadius = -1;

    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0x40000000);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled buttons get no ripple, and every event still reaches super, so clicks work.
        if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            rippleRadius = 0;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleRadius >= 0) {
            canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
            // Speeds under 1 count as 1, so the ripple always ends.
            rippleRadius += Math.max(1f, rippleSpeed);
            // Example: a 100x40 button has a diagonal of about 107.7. At speed 10 the ripple is
            // drawn at radii 0 to 100, then cleared.
            if (rippleRadius > Math.hypot(getWidth(), getHeight())) {
                rippleRadius = -1;
                // One more draw erases the last ripple circle.
                invalidate();
            } else {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
