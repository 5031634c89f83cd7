package com.sollaren.ui.activity;

import android.widget.Toast;

import com.sollaren.mcomet.R;

/** Class that refreshes the message list when new messages arrive. */
class NewMessageRefreshTask implements Runnable {
	/** Receiver that handles new message broadcasts. */
	final NewMessageReceiver receiver;
	
	/**
	 * Constructor.
	 * 
	 * @param receiver receiver handling new message broadcasts
	 */
	NewMessageRefreshTask(NewMessageReceiver receiver) {
		this.receiver = receiver;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// Repopulates the list before telling the user that new messages arrived.
		receiver.activity.populateList();
		
		Toast toast = Toast.makeText(receiver.activity, R.string.new_messages_received, Toast.LENGTH_LONG);
		toast.show();
	}
}
