package com.sollaren.ui.activity;

import android.content.DialogInterface;

/**
 * Button listener that only closes the dialog, with no other effect.
 */
class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	DismissDialogListener2(SetupActivity context) {
		activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
