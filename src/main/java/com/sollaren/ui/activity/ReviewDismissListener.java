/*
 * Dismissing the review prompt stores -1 under app_review, the same value the feedback submit
 * handlers write.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ReviewDismissListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;

	ReviewDismissListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settings.setInt("app_review", -1);
	}
	
}
