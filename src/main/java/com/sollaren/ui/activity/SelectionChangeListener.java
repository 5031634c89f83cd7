/*
 * Records each recipient check-box toggle in the checked array; when RecipientSelectionListener
 * gets the same array, it builds the To field from it.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

/** Class that handles changes in user recipient selections. */
class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {
	final MessageActivity activity;
	final boolean[] checked;

	SelectionChangeListener(MessageActivity activity, boolean[] checked) {
		this.activity = activity;
		this.checked = checked;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checked[which] = isChecked;
	}
}
