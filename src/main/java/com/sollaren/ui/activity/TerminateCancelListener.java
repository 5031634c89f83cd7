/*
 * Cancel handler for a SetupActivity dialog that sends the TERMINATE broadcast action and then
 * finishes the activity, so cancelling the dialog ends setup.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.Broadcasts;

class TerminateCancelListener implements android.content.DialogInterface.OnCancelListener {
	final SetupActivity activity;

	TerminateCancelListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Broadcasts.sendAction(activity, "com.sollaren.mcomet.TERMINATE");
		activity.finish();
	}
}
