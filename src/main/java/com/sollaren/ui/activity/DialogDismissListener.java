/*
 * View click handler that closes the AlertDialog given at construction, whichever view inside it
 * was clicked.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final FormsActivity activity;
	final AlertDialog dialog;
	
	DialogDismissListener(FormsActivity activity, AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
