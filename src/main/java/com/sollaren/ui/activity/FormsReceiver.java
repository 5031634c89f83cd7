/*
 * On any broadcast, posts a FormsReceiverRunnable to the forms activity's handler, so the work
 * runs on the handler's thread after onReceive returns.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FormsReceiver extends BroadcastReceiver {

	final FormsActivity activity;

	FormsReceiver(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// handle the broadcast on the activity's handler
		activity.handler.postDelayed(new FormsReceiverRunnable(this), 1);
	}
	
}
