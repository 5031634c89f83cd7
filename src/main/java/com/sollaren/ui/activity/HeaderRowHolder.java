/*
 * Caches the header text view of a timekeeping list header row and fills it with an entry's title.
 * TimekeepingAdapter keeps one holder as the tag of each recycled header view.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.sollaren.mcomet.R;

class HeaderRowHolder {
    final TimekeepingActivity activity;
    private View rowView;
    private TextView headerView;
    
    HeaderRowHolder(final TimekeepingActivity activity, final View rowView) {
        this.headerView = null;
        this.rowView = null;
        this.activity = activity;
        this.rowView = rowView;
    }
    
    void bind(final TimekeepingEntry timekeepingEntry) {
        this.getHeaderView().setText(timekeepingEntry.title);
    }
    
    /**
     * The view is looked up in the row only once; later calls return the cached reference.
     */
    TextView getHeaderView() {
        if (this.headerView == null) {
            this.headerView = (TextView)this.rowView.findViewById(R.id.header);
        }
        return this.headerView;
    }
}
