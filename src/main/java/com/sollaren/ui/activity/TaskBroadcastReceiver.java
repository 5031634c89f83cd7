/*
 * Receives broadcasts for TaskActivity and posts each intent to the activity's handler in an
 * IntentActionHandler with a 1 ms delay, so it is handled after onReceive returns.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TaskBroadcastReceiver extends BroadcastReceiver {
	final TaskActivity activity;

	TaskBroadcastReceiver(TaskActivity a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handler.postDelayed(new IntentActionHandler(this, intent), 1L);
	}
}
