/*
 * ArrayAdapter for the forms list that reuses row views and binds each row through a FormRowHolder
 * kept in the row's tag.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sollaren.mcomet.R;

import java.util.Vector;

class FormsArchiveAdapter extends ArrayAdapter {

	final FormsActivity activity;

	FormsArchiveAdapter(FormsActivity activity, Context context, int resource, Vector vector) {
		super(context, resource, vector);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflation, the archived chevron icon and the holder are set up only for new rows;
		// recycled rows keep all three.
		if (row == null) {
			// inflate the list row layout
			row = activity.getLayoutInflater().inflate(R.layout.list_row, null);
			ImageView chevron = (ImageView) row.findViewById(R.id.chevron);
			chevron.setImageResource(R.drawable.icon_forms_list_archived);
			row.setTag(new FormRowHolder(activity, row));
		}
		((FormRowHolder) row.getTag()).bind(position, this.getItem(position));
		return row;
	}
}
