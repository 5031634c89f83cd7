/*
 * Dialog button handler that needs the FormsActivity passed in for its settings, its package name
 * and to start the store link.
 */
package com.sollaren.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page for a review and stops asking (-1 under "app_review").
 */
class ReviewAcceptListener implements DialogInterface.OnClickListener {
	final FormsActivity activity;

	ReviewAcceptListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The -1 is stored before the link is opened, so the prompt stays off even when no app can
		// open the link.
		activity.settings.setInt("app_review", -1);
		try {
			// A market: link needs a store app; without one the exception is swallowed and nothing
			// opens.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
		}
	}
}
