package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.MainApp;

/** Class that cancels a running message list refresh task. */
class MessageListCancelListener implements DialogInterface.OnCancelListener {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	MessageListCancelListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("boxing")
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancels update type 2, the same type the message delete starts.
		MainApp.getUpdateService().cancel(2L);
	}
}
