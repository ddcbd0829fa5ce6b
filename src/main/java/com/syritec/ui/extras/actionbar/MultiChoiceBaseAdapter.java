/*
 * Every tap and long press goes through toItemPosition and then setItemChecked, the one method
 * that changes the checked set and starts or finishes the action mode. The set is cleared all at
 * once, and actionMode nulled, only in onDestroyActionMode, so the selection is dropped however
 * the mode ends. Each change calls notifyDataSetChanged, so getViewImpl can read isChecked to draw
 * a row's state. setAdapterView must be called first; until then no action mode can start.
 */
package com.syritec.ui.extras.actionbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Set;
import java.util.TreeSet;

/**
 * A list adapter whose rows can be checked in an action mode. A long press on a row starts the
 * action mode with that row checked; while the mode is on, a tap checks or unchecks a row, and
 * unchecking the last one ends the mode. Outside the mode a tap goes to the listener given to
 * setOnItemClickListener. Checked rows are kept as adapter positions (list positions minus the
 * list's header rows); ending the mode unchecks them all. Subclasses give the rows through
 * getViewImpl and the action mode's menu through the ActionMode.Callback methods.
 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback {
    /**
     * Sorted, so getCheckedItems comes out ascending. isChecked and setItemChecked take long, so
     * the boxed key is always a Long; an Integer key would never match.
     */
    private final Set<Long> checkedItems = new TreeSet<Long>();
    private AdapterView<? super BaseAdapter> adapterView;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Non-null while the mode is on: set in startActionMode and nulled in onDestroyActionMode.
     */
    private ActionMode actionMode;

    /**
     * @param savedInstanceState unused: no caller saves checked rows, and every one passes null
     */
    public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
    }

    /**
     * Shows this adapter in adapterView and takes its clicks and long presses.
     */
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
        this.adapterView = adapterView;
        adapterView.setAdapter(this);
        adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header or footer rows give -1 and are ignored.
                int item = toItemPosition(position);
                if (item < 0) {
                    return;
                }
                if (actionMode != null) {
                    setItemChecked(item, !isChecked(item));
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        adapterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                if (item < 0) {
                    // Returning false leaves long presses on header and footer rows unconsumed.
                    return false;
                }
                // Outside the mode, a long press always checks the row, which starts the mode in
                // setItemChecked. Inside the mode, it toggles the row like a tap.
                if (actionMode == null) {
                    setItemChecked(item, true);
                } else {
                    setItemChecked(item, !isChecked(item));
                }
                return true;
            }
        });
    }

    /**
     * The listener for taps outside the action mode. It gets the list's own position, header rows
     * included.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The checked positions, in ascending order.
     */
    public Set<Long> getCheckedItems() {
        // A copy, so callers cannot change the adapter's set.
        return new TreeSet<Long>(checkedItems);
    }

    public boolean isChecked(long position) {
        return checkedItems.contains(position);
    }

    /**
     * Checks or unchecks the row at position. The first checked row starts the action mode and
     * unchecking the last one ends it.
     */
    public void setItemChecked(long position, boolean checked) {
        // add and remove report whether the set changed. Checking a checked row, or unchecking an
        // unchecked one, returns here with no redraw.
        boolean changed = checked ? checkedItems.add(position) : checkedItems.remove(position);
        if (!changed) {
            return;
        }
        // Example: when row 4 is the only checked row, unchecking it empties the set and finishes
        // the mode.
        if (checkedItems.isEmpty()) {
            finishActionMode();
        } else if (actionMode == null) {
            startActionMode();
        }
        if (actionMode != null) {
            // E.g. two checked rows give "2 selected".
            actionMode.setTitle(checkedItems.size() + " selected");
        }
        notifyDataSetChanged();
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by the done button, the back key or
        // finishActionMode, so the selection goes with it.
        actionMode = null;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getViewImpl(position, convertView, parent);
    }

    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

    private void startActionMode() {
        if (adapterView == null) {
            return;
        }
        Context context = adapterView.getContext();
        // A view can hold a wrapped context such as a ContextThemeWrapper. Unwrapping base
        // contexts reaches the activity, and the loop stops at the first context that is not a
        // wrapper.
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no AppCompatActivity is found, no mode starts and actionMode stays null.
        if (context instanceof AppCompatActivity) {
            actionMode = ((AppCompatActivity) context).startSupportActionMode(this);
            if (actionMode != null) {
                actionMode.setTitle(checkedItems.size() + " selected");
            }
        }
    }

    /**
     * The adapter position of a position of the adapter view (which counts a ListView's header
     * rows first), or -1 when it is not one of this adapter's rows.
     */
    private int toItemPosition(int position) {
        // Example: a ListView with one header row maps list position 3 to adapter position 2, and
        // position 0 to -1. Positions at or past getCount, such as footers, also give -1.
        int headers = adapterView instanceof ListView ? ((ListView) adapterView).getHeaderViewsCount() : 0;
        int item = position - headers;
        return item >= 0 && item < getCount() ? item : -1;
    }
}
