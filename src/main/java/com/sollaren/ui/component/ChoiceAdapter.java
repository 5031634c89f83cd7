package com.sollaren.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollaren.mcomet.R;

/**
 * Rows of the drop-down dialog: the option text and a check mark on selected options.
 */
public class ChoiceAdapter extends ListRowAdapter<ChoiceItem> {
	public ChoiceAdapter(Context context, int layout, ChoiceItem[] items) {
		super(context, layout, items);
	}

	@Override
	void bind(View row, ChoiceItem item) {
		((TextView) row.findViewById(R.id.dropdown_text)).setText(item.text);
		// GONE rather than INVISIBLE, so unselected rows keep no space for the mark.
		row.findViewById(R.id.dropdown_checkbox).setVisibility(item.selected ? View.VISIBLE : View.GONE);
	}
}
