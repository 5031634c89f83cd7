/*
 * Caches the subviews of one ste_row view and fills them from an SteEntry; EntryAdapter keeps an
 * instance as the row view's tag and calls bindItem each time the view is reused.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollaren.mcomet.R;

class SteRowHolder {
	final SteActivity activity;
	private CheckBox checkBox;
	private TextView durationView;
	private TextView timeView;
	private TextView substatusView;
	private View rowView;

	SteRowHolder(SteActivity a, View v) {
		activity = a;
		checkBox = null;
		timeView = null;
		durationView = null;
		substatusView = null;
		rowView = null;
		rowView = v;
	}

	/**
	 * Each getter finds its view on first use and keeps it, so repeated binds of a recycled row
	 * skip findViewById.
	 */
	CheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = (CheckBox) rowView.findViewById(R.id.check);
		}
		return checkBox;
	}

	void bindItem(SteEntry entry) {
		// The entry's title serves as the check box label, and the box's state mirrors the entry's
		// checked flag.
		getCheckBox().setText(entry.title);
		getCheckBox().setChecked(entry.checked);
		getTimeView().setText(entry.time);
		getDurationView().setText(entry.duration);
		// An empty substatus hides its view with GONE, so the row takes no space for it.
		// Visibility is set on every bind because the view may have shown another row before.
		if (entry.substatus.length() > 0) {
			getSubstatusView().setText(entry.substatus);
			getSubstatusView().setVisibility(View.VISIBLE);
		}
		else {
			getSubstatusView().setVisibility(View.GONE);
		}
	}

	TextView getTimeView() {
		if (timeView == null) {
			timeView = (TextView) rowView.findViewById(R.id.time);
		}
		return timeView;
	}

	TextView getDurationView() {
		if (durationView == null) {
			durationView = (TextView) rowView.findViewById(R.id.duration);
		}
		return durationView;
	}

	TextView getSubstatusView() {
		if (substatusView == null) {
			substatusView = (TextView) rowView.findViewById(R.id.substatus);
		}
		return substatusView;
	}
}
