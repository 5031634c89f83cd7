package com.sollaren.ui.activity;

import android.view.View;

/** Class that handles mouse clicks for the New Message button. */
class NewMessageClickListener implements View.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	NewMessageClickListener(MessageActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		// Action 1 marks a new message; the fields are cleared after the layout switch so no
		// previous text remains.
		activity.action = 1;
		activity.updateLayout();
		activity.toView.setText("");
		activity.subjectField.setText("");
		activity.messageField.setText("");
		activity.showDialog(0);
	}
}
