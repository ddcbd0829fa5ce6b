/*
 * onScroll compares the first visible row and its top with the values from the previous call to
 * get a direction. showBars then slides the chosen bar by its own height. barsShown remembers the
 * last state, so an animation starts only on a change.
 */
package com.syritec.ui.listener;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

/**
 * A list scroll listener that slides the header up (or, for FOOTER, the footer down) out of sight
 * while the list scrolls down, and brings it back when the list scrolls up or reaches its top.
 */
public class ObservableScrollViewOnScrollListener implements AbsListView.OnScrollListener {
    private final Activity activity;
    private final ObservableScrollType type;
    private final View header;
    private final View footer;

    private int lastFirstItem = -1;
    private int lastFirstTop;
    private boolean barsShown = true;

    public ObservableScrollViewOnScrollListener(Activity activity, ObservableScrollType type, View header, View footer) {
        this.activity = activity;
        this.type = type;
        this.header = header;
        this.footer = footer;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no children there is nothing to measure, and a finishing activity is left alone.
        if (activity.isFinishing() || view.getChildCount() == 0) {
            return;
        }
        int firstTop = view.getChildAt(0).getTop();
        // The first call has no earlier values, so it only records them.
        if (lastFirstItem >= 0) {
            // Example: first row 3 moves from top -20 to top -45; it is the same row with a
            // smaller top, so the list moved down.
            boolean down = firstVisibleItem > lastFirstItem
                    || (firstVisibleItem == lastFirstItem && firstTop < lastFirstTop);
            boolean up = firstVisibleItem < lastFirstItem
                    || (firstVisibleItem == lastFirstItem && firstTop > lastFirstTop);
            // At the very top, the bar comes back whatever the direction.
            if (firstVisibleItem == 0 && firstTop >= 0) {
                showBars(true);
            } else if (down) {
                showBars(false);
            } else if (up) {
                showBars(true);
            }
        }
        lastFirstItem = firstVisibleItem;
        lastFirstTop = firstTop;
    }

    private void showBars(boolean show) {
        if (show == barsShown) {
            return;
        }
        barsShown = show;
        if (header != null && type == ObservableScrollType.HEADER) {
            // The header moves up by its height and the footer down by its height; 0 puts either
            // back in place.
            header.animate().translationY(show ? 0 : -header.getHeight()).setDuration(200).start();
        }
        if (footer != null && type == ObservableScrollType.FOOTER) {
            footer.animate().translationY(show ? 0 : footer.getHeight()).setDuration(200).start();
        }
    }
}
