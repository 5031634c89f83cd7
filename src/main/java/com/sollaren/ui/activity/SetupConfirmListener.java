/*
 * Dialog click handler that, for any button, runs SetupActivity's Done click listener as though
 * doneButton itself had been pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class SetupConfirmListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	SetupConfirmListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.doneListener.onClick(activity.doneButton);
	}
}
