package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Class that processes incoming new message broadcast. */
class NewMessageReceiver extends BroadcastReceiver {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	NewMessageReceiver(MessageListActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The refresh is delayed by half a second and run on the activity handler, which keeps it
		// on the UI thread.
		activity.handler.postDelayed(new NewMessageRefreshTask(this), 500L);
	}
}
