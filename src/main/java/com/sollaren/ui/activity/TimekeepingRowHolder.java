/*
 * Caches the four text views of a timekeeping row and fills them from an entry: the title, the
 * start time, the end text and the end time. TimekeepingAdapter keeps one holder as the tag of
 * each recycled non-header row.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.sollaren.mcomet.R;

class TimekeepingRowHolder
{
    final TimekeepingActivity activity;
    private View rowView;
    private TextView startView;
    private TextView startTimeView;
    private TextView endView;
    private TextView endTimeView;
    
    /**
     * Views are left null here and looked up on first use by the getters.
     */
    TimekeepingRowHolder(final TimekeepingActivity activity, final View rowView) {
        this.startView = null;
        this.startTimeView = null;
        this.endView = null;
        this.endTimeView = null;
        this.rowView = null;
        this.activity = activity;
        this.rowView = rowView;
    }
    
    /**
     * All four views are set on every bind, so a recycled row never keeps text from a previous
     * entry. Fields that are null on the entry are passed as is to setText.
     */
    void bind(final TimekeepingEntry timekeepingEntry) {
        this.getStartView().setText(timekeepingEntry.title);
        this.getStartTimeView().setText(timekeepingEntry.startTime);
        this.getEndView().setText(timekeepingEntry.endText);
        this.getEndTimeView().setText(timekeepingEntry.endTime);
    }
    
    /**
     * Each getter finds its view by id in the row once and returns the cached reference
     * afterwards.
     */
    TextView getEndTimeView() {
        if (this.endTimeView == null) {
            this.endTimeView = (TextView)this.rowView.findViewById(R.id.end_time);
        }
        return this.endTimeView;
    }
    
    TextView getEndView() {
        if (this.endView == null) {
            this.endView = (TextView)this.rowView.findViewById(R.id.end);
        }
        return this.endView;
    }
    
    TextView getStartTimeView() {
        if (this.startTimeView == null) {
            this.startTimeView = (TextView)this.rowView.findViewById(R.id.start_time);
        }
        return this.startTimeView;
    }
    
    TextView getStartView() {
        if (this.startView == null) {
            this.startView = (TextView)this.rowView.findViewById(R.id.start);
        }
        return this.startView;
    }
}
