/*
 * onInterceptTouchEvent follows each gesture from its down event. Once a drag goes sideways past
 * the touch slop, it stops intercepting until the gesture ends, so the child handles it. All other
 * events go to SwipeRefreshLayout's own logic.
 */
package com.syritec.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to its content, so a ViewPager inside it (the
 * home banner) can be swiped without starting a refresh.
 */
public class PagerSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean draggingSideways;

    public PagerSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public PagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The least movement, in pixels, before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                draggingSideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingSideways) {
                    // Once the drag is sideways, the rest of the gesture stays with the child,
                    // even if it turns vertical.
                    return false;
                }
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // Example with a slop of 16px: dx 20 and dy 5 turns sideways, while dx 10 and dy
                // 30 is left to the refresh layout.
                if (dx > touchSlop && dx > dy) {
                    draggingSideways = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingSideways = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
