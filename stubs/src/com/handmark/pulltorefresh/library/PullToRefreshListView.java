// Stand-in: replaces the third-party pull-to-refresh ListView (com.handmark.pulltorefresh), which
// no registry serves here. It wraps a real ListView (getRefreshableView()) that holds one empty,
// unselectable header row, so item positions start at 1. An empty view given to that ListView
// without a parent is placed in this layout, where the ListView would be.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;


public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InnerListView(context);
        View header = new View(context);
        header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        return !listView.canScrollList(1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    private class InnerListView extends ListView {
        InnerListView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            onRefreshableViewTouch(ev);
            return super.dispatchTouchEvent(ev);
        }

        /** The empty view that this layout took in, replaced when another one is set. */
        private View addedEmptyView;

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView layout = PullToRefreshListView.this;
            if (addedEmptyView != null && addedEmptyView != emptyView) {
                layout.removeView(addedEmptyView);
                addedEmptyView = null;
            }
            if (emptyView != null && emptyView.getParent() == null) {
                layout.addView(emptyView, layout.indexOfChild(this) + 1,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                addedEmptyView = emptyView;
            }
            super.setEmptyView(emptyView);
        }
    }
}
