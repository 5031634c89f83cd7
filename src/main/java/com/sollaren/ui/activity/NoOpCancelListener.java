package com.sollaren.ui.activity;

import android.content.DialogInterface;

/**
 * NoOpCancelListener ignores the cancellation of the dialog
 *
 */
class NoOpCancelListener implements DialogInterface.OnCancelListener {
	final SteActivity activity;

	NoOpCancelListener(SteActivity context) {
		activity = context;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
