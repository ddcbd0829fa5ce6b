/*
 * Wraps another RecyclerView scroll listener and passes every scroll-state change and scroll
 * offset on to it unchanged. The two flags given at construction are read only inside
 * onScrollStateChanged, and a null delegate turns both callbacks into no-ops.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public class CompositeScrollListener extends RecyclerView.OnScrollListener {
    private final boolean draggingEnabled;
    private final RecyclerView.OnScrollListener delegate;
    private final boolean settlingEnabled;

    public CompositeScrollListener(boolean draggingEnabled, boolean settlingEnabled, RecyclerView.OnScrollListener delegate) {
        this.draggingEnabled = draggingEnabled;
        this.settlingEnabled = settlingEnabled;
        this.delegate = delegate;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Forwarding below follows this switch for every state, whatever the flags hold.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (this.draggingEnabled) {
                    break;
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (this.settlingEnabled) {
                    break;
                }
                break;
            default:
                break;
        }
        if (this.delegate != null) {
            this.delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (this.delegate != null) {
            this.delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
