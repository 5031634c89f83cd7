/*
 * Caches the number, name and chevron views of one list row and fills them from an item. Each view
 * is looked up on first use only, then reused. bind reads the activity's isNew flag to decide
 * whether the item is a FormListItem or a FormScreen.
 */
package com.sollaren.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.data.FormScreen;
import com.sollaren.mcomet.R;

// row holder provides an easy to manipulate holder for
// each row, so it isn't overly taxing to get a single
// value for the row.
class FormRowHolder {
	/**
	 * Provides isNew, which bind uses to choose how to cast the item.
	 */
	final FormsActivity activity;
	private TextView numberView = null;
	private TextView nameView = null;
	private ImageView chevronView = null;
	/**
	 * The row view that all lookups search.
	 */
	private View itemView = null;

	FormRowHolder(FormsActivity activity, View row) {
		super();
		this.activity = activity;
		itemView = row;
	}

	TextView getNumberView() {
		if (numberView == null) {
			numberView = (TextView) itemView.findViewById(R.id.number);
		}
		return numberView;
	}

	/**
	 * The number is 1-based: position 0 shows "1". Only the FormScreen branch touches the chevron,
	 * showing it for visible screens and hiding it otherwise.
	 */
	void bind(int pos, Object o) {
		if (!activity.isNew) {
			getNumberView().setVisibility(View.VISIBLE);
			getNumberView().setText(String.valueOf(pos + 1));
			getNameView().setText(((FormListItem) o).name);
		} else {
			getNumberView().setVisibility(View.VISIBLE);
			getNumberView().setText(String.valueOf(pos + 1));
			getNameView().setText(((FormScreen) o).name);
			if (((FormScreen) o).visible) {
				getChevronView().setVisibility(View.VISIBLE);
			} else {
				getChevronView().setVisibility(View.GONE);
			}
		}
	}

	TextView getNameView() {
		if (nameView == null) {
			nameView = (TextView) itemView.findViewById(R.id.name);
		}
		return nameView;
	}

	ImageView getChevronView() {
		if (chevronView == null) {
			chevronView = (ImageView) itemView.findViewById(R.id.chevron);
		}
		return chevronView;
	}
}
