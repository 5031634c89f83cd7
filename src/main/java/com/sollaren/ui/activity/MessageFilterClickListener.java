package com.sollaren.ui.activity;

import android.content.DialogInterface;

/** Class that handles mouse clicks on the filter dialog. */
class MessageFilterClickListener implements DialogInterface.OnClickListener {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/**
	 * Constructor.
	 * 
	 *  @param activity activity to update
	 */
	MessageFilterClickListener(MessageListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Choice 0 reloads with true; every other index reloads with false.
		if (which == 0) {
			activity.reloadList(true);
		} else {
			activity.reloadList(false);
		}
	}
}
