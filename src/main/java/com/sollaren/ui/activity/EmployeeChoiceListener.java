/*
 * Handles a choice in a dialog about the employee row at the stored index: item 0 asks to confirm
 * deleting that row, and any other item asks to confirm deleting all.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class EmployeeChoiceListener implements android.content.DialogInterface.OnClickListener {
	final SteActivity activity;
	final int index;

	EmployeeChoiceListener(SteActivity steActivity, int which) {
		activity = steActivity;
		index = which;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.confirmDelete(index);
		}
		else {
			activity.confirmDeleteAll();
		}
	}
}
