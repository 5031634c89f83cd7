/*
 * Adapts the timekeeping activity's entry vector to a list with two kinds of rows. Entries flagged
 * as header use the header_row layout and cannot be selected. All other entries use the
 * timekeeping_row layout. Each inflated view keeps its holder as its tag, so a recycled view is
 * rebound instead of being looked up again.
 */
package com.sollaren.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollaren.mcomet.R;

class TimekeepingAdapter extends BaseAdapter
{
    final TimekeepingActivity activity;
    
    public TimekeepingAdapter(final TimekeepingActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Returns false because header rows are disabled; isEnabled gives the answer per position.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /**
     * Reads activity.entries on every call, so replacing that vector changes what the list shows.
     */
    public int getCount() {
        return this.activity.entries.size();
    }
    
    public Object getItem(final int n) {
        return this.activity.entries.get(n);
    }
    
    /**
     * The position itself is used as the id.
     */
    public long getItemId(final int n) {
        return n;
    }
    
    /**
     * Headers get type 0 and other entries type 1. getView uses the same numbers to pick a layout
     * and holder class.
     */
    public int getItemViewType(final int n) {
        int n2;
        if (((TimekeepingEntry)this.activity.entries.get(n)).header) {
            n2 = 0;
        }
        else {
            n2 = 1;
        }
        return n2;
    }
    
    /**
     * A recycled view is assumed to be of the same type as the position, so its tag is cast to the
     * holder for that type.
     */
    public View getView(final int n, View view, final ViewGroup viewGroup) {
        final int itemViewType = this.getItemViewType(n);
        if (view == null) {
            final LayoutInflater layoutInflater = this.activity.getLayoutInflater();
            switch (itemViewType) {
                case 0: {
                    // Inflated without a parent view group.
                    view = layoutInflater.inflate(R.layout.header_row, null);
                    final HeaderRowHolder headerRowHolder = new HeaderRowHolder(this.activity, view);
                    view.setTag(headerRowHolder);
                    // A new view is bound here as well as on reuse, so both paths show the entry
                    // at position n.
                    headerRowHolder.bind((TimekeepingEntry)this.getItem(n));
                    break;
                }
                case 1: {
                    view = layoutInflater.inflate(R.layout.timekeeping_row, null);
                    final TimekeepingRowHolder timekeepingRowHolder = new TimekeepingRowHolder(this.activity, view);
                    view.setTag(timekeepingRowHolder);
                    timekeepingRowHolder.bind((TimekeepingEntry)this.getItem(n));
                    break;
                }
            }
        }
        else {
            switch (itemViewType) {
                case 0: {
                    ((HeaderRowHolder)view.getTag()).bind((TimekeepingEntry)this.getItem(n));
                    break;
                }
                case 1: {
                    ((TimekeepingRowHolder)view.getTag()).bind((TimekeepingEntry)this.getItem(n));
                    break;
                }
            }
        }
        return view;
    }
    
    public int getViewTypeCount() {
        return 3;
    }
    
    /**
     * Headers are not selectable.
     */
    public boolean isEnabled(final int n) {
        return !((TimekeepingEntry)this.activity.entries.elementAt(n)).header;
    }
}
