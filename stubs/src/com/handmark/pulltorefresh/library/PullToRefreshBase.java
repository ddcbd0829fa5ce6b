// Stand-in: replaces the base class of the third-party pull-to-refresh list library
// (com.handmark.pulltorefresh), which no registry serves here.
// A vertical LinearLayout holding the refreshable view and, below it, a label. In PULL_FROM_END
// mode, a finger dragged up by more than PULL_THRESHOLD_DP while the view is scrolled to its end
// starts a refresh: the label shows the refreshing text and OnRefreshListener.onRefresh is called
// once; no other refresh starts until onRefreshComplete(), which hides the label again. While the
// drag is shorter than the threshold the label shows the pull text. Touches are only watched, never
// consumed, so the refreshable view scrolls and clicks as usual.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** How far (in dp) the finger must travel up, past the end of the content, to start a refresh. */
    public static final int PULL_THRESHOLD_DP = 40;

    /**
     * The real library's Mode also has PULL_FROM_START, BOTH and MANUAL_REFRESH_ONLY, which this
     * stub lacks.
     */
    public enum Mode {
        /** No pull gesture refreshes. */
        DISABLED,
        /** Pulling up past the end of the content refreshes (used as "load more"). */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the texts of the end label, as getLoadingLayoutProxy(..) hands it out. */
    public class LoadingLayoutProxy {
        private final boolean includeEnd;

        LoadingLayoutProxy(boolean includeEnd) {
            this.includeEnd = includeEnd;
        }

        public void setPullLabel(CharSequence label) {
            if (includeEnd) {
                pullLabel = label;
                refreshLabel();
            }
        }

        /** Not shown: this stand-in starts loading as soon as the threshold is passed. */
        public void setReleaseLabel(CharSequence label) {
        }

        public void setRefreshingLabel(CharSequence label) {
            if (includeEnd) {
                refreshingLabel = label;
                refreshLabel();
            }
        }
    }

    private final T refreshableView;
    private final TextView endLabel;
    private final float thresholdPx;

    /**
     * The real library defaults to PULL_FROM_START, but this stub defaults to pulling from the
     * end.
     */
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> onRefreshListener;
    private CharSequence pullLabel = "Pull to load more";
    private CharSequence refreshingLabel = "Loading...";

    private boolean refreshing;
    private boolean pulling;
    private boolean tracking;
    private float startY;
    /** True while this layout passes a touch event down, so the child does not watch it twice. */
    private boolean dispatchingFromParent;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        thresholdPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
                context.getResources().getDisplayMetrics());

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        endLabel = new TextView(context);
        endLabel.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        endLabel.setPadding(padding, padding, padding, padding);
        endLabel.setVisibility(GONE);
        addView(endLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Creates the wrapped view; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows the end of its content (or has none). */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode != Mode.PULL_FROM_END && pulling) {
            pulling = false;
            refreshLabel();
        }
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // There is only a label at the end: the start has nothing to set.
        return new LoadingLayoutProxy(includeEnd);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /** Ends the current refresh: hides the label and lets the next pull refresh again. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        tracking = false;
        refreshLabel();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        watchPull(ev);
        dispatchingFromParent = true;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            dispatchingFromParent = false;
        }
    }

    /**
     * For the refreshable view to call from its own dispatchTouchEvent, so that touches sent to it
     * directly (not through this layout) are watched too.
     */
    protected void onRefreshableViewTouch(MotionEvent ev) {
        if (!dispatchingFromParent) {
            watchPull(ev);
        }
    }

    private void watchPull(MotionEvent ev) {
        // A gesture is watched through one view only (this layout, or the refreshable view when
        // touched directly), so its Y values share one frame.
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking || refreshing || mode != Mode.PULL_FROM_END) {
                    break;
                }
                if (!isReadyForPullEnd()) {
                    // The content still scrolls: the pull is measured from where its end shows.
                    startY = y;
                    setPulling(false);
                    break;
                }
                float distance = startY - y;
                // The real library starts a refresh only when the finger is lifted past the
                // threshold; here, crossing the threshold during the drag calls onRefresh at once.
                if (distance > thresholdPx) {
                    startRefresh();
                } else {
                    setPulling(distance > 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                setPulling(false);
                break;
            default:
                break;
        }
    }

    private void setPulling(boolean pulling) {
        if (this.pulling != pulling) {
            this.pulling = pulling;
            refreshLabel();
        }
    }

    private void startRefresh() {
        refreshing = true;
        pulling = false;
        tracking = false;
        refreshLabel();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void refreshLabel() {
        if (refreshing) {
            endLabel.setText(refreshingLabel);
            endLabel.setVisibility(VISIBLE);
        } else if (pulling) {
            endLabel.setText(pullLabel);
            endLabel.setVisibility(VISIBLE);
        } else {
            endLabel.setVisibility(GONE);
        }
    }
}
