/*
 * Caches the number, name and chevron views of a worker status list row. It fills them from a
 * service request and its list position, and WorkerStatusAdapter keeps one holder as the tag of
 * each row view.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.data.ServiceRequest;
import com.sollaren.mcomet.R;

class WorkerRowHolder
{
    final WorkerStatusActivity activity;
    private View rowView;
    private TextView numberView;
    private TextView nameView;
    private ImageView chevronView;
    
    /**
     * Views are left null here and looked up on first use by the getters.
     */
    WorkerRowHolder(final WorkerStatusActivity activity, final View rowView) {
        this.numberView = null;
        this.nameView = null;
        this.chevronView = null;
        this.rowView = null;
        this.activity = activity;
        this.rowView = rowView;
    }
	
	/**
	 * Looked up once in the row, then cached.
	 */
	ImageView getChevronView() {
        if (this.chevronView == null) {
            this.chevronView = (ImageView)this.rowView.findViewById(R.id.chevron);
        }
        return this.chevronView;
    }
	
	/**
	 * The number shown is one-based: position 0 shows "1".
	 */
	void bind(final int n, final ServiceRequest serviceRequest) {
        this.getNumberView().setVisibility(View.VISIBLE);
        this.getNumberView().setText(String.valueOf(n + 1));
        final StringBuffer sb = new StringBuffer();
        sb.append(serviceRequest.name);
        // A positive repeatTimer is added in brackets after the name. For example, name "Pump"
        // with repeatTimer 3 gives "Pump (3)", while 0 or a negative value gives just "Pump".
        final int n2 = serviceRequest.repeatTimer;
        if (n2 > 0) {
            sb.append(String.format(" (%d)", new Object[] { n2 }));
        }
        this.getNameView().setText(sb.toString());
        // the chevron is only shown for entries that have a task set
        this.getChevronView().setVisibility((serviceRequest.taskSetId <= 0L) ? 8 : 0);
    }
	
	/**
	 * Each getter finds its view by id once and returns the cached reference afterwards.
	 */
	TextView getNameView() {
        if (this.nameView == null) {
            this.nameView = (TextView)this.rowView.findViewById(R.id.name);
        }
        return this.nameView;
    }
	
	TextView getNumberView() {
        if (this.numberView == null) {
            this.numberView = (TextView)this.rowView.findViewById(R.id.number);
        }
        return this.numberView;
    }
}
