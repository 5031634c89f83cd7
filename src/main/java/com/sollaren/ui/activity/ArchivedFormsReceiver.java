/*
 * Defers the reaction to a broadcast by posting a DelayedFinishRunnable to the archived-forms
 * activity's handler, so the work runs after onReceive has returned.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ArchivedFormsReceiver extends BroadcastReceiver {

	final ArchivedFormsActivity activity;

	ArchivedFormsReceiver(ArchivedFormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handler.postDelayed(new DelayedFinishRunnable(this), 1);
	}

}
