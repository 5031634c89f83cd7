/*
 * Cancel handler that dismisses the AlertDialog it was built with, which need not be the
 * DialogInterface that reported the cancel.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogCancelDismissListener implements DialogInterface.OnCancelListener {

	final FormsActivity activity;
	final AlertDialog dialog;
	
	DialogCancelDismissListener(FormsActivity activity, AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogI) {
		dialog.dismiss();
	}
}
