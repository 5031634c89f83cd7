package com.sollaren.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaren.mcomet.R;

/**
 * Rows of the drop-down dialog: the option text and a check mark on selected options.
 */
public class ChoiceAdapter extends ArrayAdapter<ChoiceItem> {
	private final int layout;

	public ChoiceAdapter(Context context, int layout, ChoiceItem[] items) {
		super(context, layout, items);
		this.layout = layout;
	}

	public ChoiceItem getChoice(int position) {
		return getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		ChoiceItem item = getItem(position);
		((TextView) row.findViewById(R.id.dropdown_text)).setText(item.text);
		row.findViewById(R.id.dropdown_checkbox).setVisibility(item.selected ? View.VISIBLE : View.GONE);
		return row;
	}
}
