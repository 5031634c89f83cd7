/*
 * Caches the check box and header text of one check_header_row view and fills them from a header
 * SteEntry; EntryAdapter keeps an instance as the row view's tag.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollaren.mcomet.R;

class CheckHeaderHolder {
	final SteActivity activity;
	private CheckBox checkBox;
	private TextView headerText;

	private View rowView;

	CheckHeaderHolder(SteActivity a, View v) {
		activity = a;
		checkBox = null;
		headerText = null;
		rowView = null;
		rowView = v;
	}

	/**
	 * Finds the view on first use and keeps it, so rebinding a recycled row skips the findViewById
	 * lookup.
	 */
	CheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = (CheckBox) rowView.findViewById(R.id.check);
		}
		return checkBox;
	}

	void bindItem(SteEntry entry) {
		// A header's check box is always labelled "All"; its state comes from the header entry's
		// checked flag.
		getCheckBox().setText("All");
		getCheckBox().setChecked(entry.checked);
		getHeaderText().setText(entry.header);
	}

	TextView getHeaderText() {
		if (headerText == null) {
			headerText = (TextView) rowView.findViewById(R.id.header);
		}
		return headerText;
	}
}
