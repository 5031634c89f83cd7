package com.sollaren.ui.activity;

import android.content.DialogInterface;

/** Class that handles mouse clicks on a Cancel button :). */
class DialogCancelClickListener implements DialogInterface.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	DialogCancelClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel only clears the dialog reference; recipients and fields stay unchanged.
		activity.recipientDialog = null;
	}
}
