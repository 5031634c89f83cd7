/*
 * Click handler for a SetupActivity dialog: any button sends the TERMINATE broadcast action and
 * finishes the activity, the same steps TerminateCancelListener takes on cancel.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.Broadcasts;

class TerminateDialogListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	TerminateDialogListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Broadcasts.sendAction(activity, "com.sollaren.mcomet.TERMINATE");
		activity.finish();
	}
}
