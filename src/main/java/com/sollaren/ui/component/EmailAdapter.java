package com.sollaren.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaren.mcomet.R;

/**
 * Rows of the e-mail dialog: name, address, kind and a check mark on selected entries.
 */
public class EmailAdapter extends ArrayAdapter<ChoiceItem2> {
	private final int layout;

	public EmailAdapter(Context context, int layout, ChoiceItem2[] items) {
		super(context, layout, items);
		this.layout = layout;
	}

	public ChoiceItem2 getChoice(int position) {
		return getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ChoiceItem2 item = getItem(position);
		((TextView) row.findViewById(R.id.email_name)).setText(item.name);
		((TextView) row.findViewById(R.id.email_address)).setText(item.email);
		((TextView) row.findViewById(R.id.email_detail)).setText(item.detail);
		row.findViewById(R.id.email_checkbox).setVisibility(item.selected ? View.VISIBLE : View.GONE);
		return row;
	}
}
