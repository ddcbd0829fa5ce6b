/*
 * Tracks the last visible adapter position of a RecyclerView and calls onLoadMore when scrolling
 * comes to rest with that position at or past the final item, so a subclass can fetch the next
 * page. onScrolled fills lastVisiblePosition, which onScrollStateChanged then compares against the
 * item count. During each scroll it also enables the given swipe-refresh layout only while the
 * first child's top edge is not above the list's top.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.syritec.ui.widget.PagerSwipeRefreshLayout;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Filled on the first onScrolled from the layout manager's class and kept afterwards, so a
     * later layout manager swap is not re-detected.
     */
    protected LayoutManagerType layoutManagerType;
    private int[] lastPositions;
    /**
     * Starts at 0, so with a one-item list an idle event calls onLoadMore even before any scroll,
     * since 0 >= 1 - 1.
     */
    private int lastVisiblePosition;
    private String className = getClass().getSimpleName();
    private int scrollState = 0;
    private PagerSwipeRefreshLayout swipeRefreshLayout;

    public enum LayoutManagerType {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    public EndlessScrollListener(PagerSwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A top of 0 or more means the first attached child sits fully at the top; a top of -35
        // after scrolling down disables pull-to-refresh.
        int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.STAGGERED_GRID;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                this.lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                this.lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (this.lastPositions == null) {
                    this.lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                } else if (this.lastPositions.length != staggeredGridLayoutManager.getSpanCount()) {
                    this.lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(this.lastPositions);
                // Spans end at different rows, so the largest position counts; spans [10, 12, 11]
                // give 12.
                this.lastVisiblePosition = findMaxPosition(this.lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        int totalItem = layoutManager.getItemCount();
        // Fires on each change to idle while the last item is visible, e.g. 30 items with last
        // visible 29; childCount > 0 stops an empty list from matching 0 >= -1.
        if (childCount > 0 && this.scrollState == RecyclerView.SCROLL_STATE_IDLE && this.lastVisiblePosition >= totalItem - 1) {
            onLoadMore();
        }
    }

    /**
     * Empty hook for subclasses to load the next page.
     */
    public void onLoadMore() {
    }

    private int findMaxPosition(int[] positions) {
        // Seeds with the first entry, so the array needs at least one element; spans with nothing
        // visible report -1 and lose to any real position.
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
