/*
 * Dialog button handler that dismisses the dialog it is attached to, whatever button was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;

	DismissClickListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
