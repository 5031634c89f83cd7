/*
 * On confirm, moves the task to the background, finishes the forms activity, and then ends the
 * process with System.exit(0).
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;

	ExitClickListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.moveTaskToBack(true);
		activity.finish();
		System.exit(0);
		System.exit(0);
	}

}
