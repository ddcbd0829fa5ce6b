/*
 * Base pager adapter holding an ordered list of items. getCount reflects the list, and subclasses
 * supply the page views from mData.
 */
package com.syritec.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter over a list of items; subclasses build the page views.
 */
public abstract class MogoPageAdapter<T> extends PagerAdapter {
    protected Activity mContext;
    protected List<T> mData = new ArrayList<T>();

    public MogoPageAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * Appends a page and tells the pager.
     */
    public void addItem(T item) {
        mData.add(item);
        // ViewPager requires every change in the count to come with this call; without it,
        // ViewPager throws IllegalStateException.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }
}
