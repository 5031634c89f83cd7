/*
 * Click handler that opens the activity's review dialog and then dismisses the dialog that holds
 * the clicked view.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class FormsRefreshDialogListener implements android.view.View.OnClickListener {

	final FormsActivity activity;
	final AlertDialog dialog;
	
	FormsRefreshDialogListener(FormsActivity activity, AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.showReviewDialog();
		dialog.dismiss();
	}
}
