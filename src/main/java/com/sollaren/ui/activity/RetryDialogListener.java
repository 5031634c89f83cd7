/*
 * On click, calls showLicense and, only when it returns false, runs the activity's Done click
 * listener as though doneButton had been pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class RetryDialogListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	RetryDialogListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onClick(DialogInterface d, int id) {
		if (!activity.showLicense()) {
			activity.doneListener.onClick(activity.doneButton);
		}
	}
}
