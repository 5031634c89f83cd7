package com.sollaren.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollaren.mcomet.R;

/**
 * Rows of the e-mail dialog: name, address, kind and a check mark on selected entries.
 */
public class EmailAdapter extends ListRowAdapter<EmailChoiceItem> {
	public EmailAdapter(Context context, int layout, EmailChoiceItem[] items) {
		super(context, layout, items);
	}

	@Override
	void bind(View row, EmailChoiceItem item) {
		((TextView) row.findViewById(R.id.email_name)).setText(item.name);
		((TextView) row.findViewById(R.id.email_address)).setText(item.email);
		((TextView) row.findViewById(R.id.email_detail)).setText(item.detail);
		// Recycled rows are rebound, so the check mark must be set both ways.
		row.findViewById(R.id.email_checkbox).setVisibility(item.selected ? View.VISIBLE : View.GONE);
	}
}
