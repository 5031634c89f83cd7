/*
 * Dialog click handler for SetupActivity whose onClick does nothing, for buttons that need no
 * action of their own.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	NoOpDialogListener(SetupActivity context) {
		activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
