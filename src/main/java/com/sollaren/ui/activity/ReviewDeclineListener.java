/*
 * Declining the review prompt stores 0 under app_review, unlike the dismiss and feedback paths,
 * which store -1.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ReviewDeclineListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;

	ReviewDeclineListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settings.setInt("app_review", 0);
	}
	
}
