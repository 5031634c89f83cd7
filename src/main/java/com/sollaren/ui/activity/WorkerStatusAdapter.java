/*
 * Shows service requests in a list using the list_row layout. A new view is inflated only when
 * none is recycled, and each view keeps a WorkerRowHolder as its tag for rebinding.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sollaren.data.ServiceRequest;
import com.sollaren.mcomet.R;

import java.util.List;

class WorkerStatusAdapter extends ArrayAdapter<ServiceRequest> {
    final WorkerStatusActivity activity;
	
	WorkerStatusAdapter(final WorkerStatusActivity activity, final Context context, final int n, final List<ServiceRequest> list) {
        super(context, n, list);
        this.activity = activity;
    }
	
	/**
	 * Every position is bound, whether the view is new or recycled, so reused rows show the
	 * request at n.
	 */
	public View getView(final int n, View view, final ViewGroup viewGroup) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.list_row, null);
            view.setTag(new WorkerRowHolder(this.activity, view));
        }
        ((WorkerRowHolder)view.getTag()).bind(n, (ServiceRequest)this.getItem(n));
        return view;
    }
}
