/*
 * Submit handler for the feedback dialog that records the review state, thanks the user and closes
 * the dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class FeedbackDialogSubmitListener implements View.OnClickListener {

	final FormsActivity activity;
	final AlertDialog dialog;
	
	FeedbackDialogSubmitListener(FormsActivity activity, AlertDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Writes -1 under app_review, the same value ReviewDismissListener stores, so both paths
		// leave the setting alike.
		activity.settings.setInt("app_review", -1);
		Toast.makeText(activity.getApplicationContext(),
				"Thank you for your feedback!",
				Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

}
