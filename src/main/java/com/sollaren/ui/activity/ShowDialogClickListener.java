package com.sollaren.ui.activity;

import android.view.View;

/** Class that handles mouse clicks to show a dialog. */
class ShowDialogClickListener implements View.OnClickListener {
	/** Activity to perform action. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	ShowDialogClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View arg0) {
		// Dialog id 0 is the recipient dialog used by the new and forward paths.
		activity.showDialog(0);
	}
}
