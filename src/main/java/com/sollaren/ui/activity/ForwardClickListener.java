package com.sollaren.ui.activity;

import android.view.View;

/** Class that handles mouse clicks for the Forward button. */
class ForwardClickListener implements View.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	ForwardClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		// Action 3 marks a forward; the FW: prefix is always added, even when one is already
		// there.
		activity.action = 3;
		activity.updateLayout();
		String subject = "FW:" + activity.subjectField.getText().toString();
		activity.subjectField.setText(subject);
		activity.messageField.requestFocus();
		// Cursor goes to the end of the body before the recipient dialog opens.
		activity.messageField.setSelection(activity.messageField.getText().toString().length());
		activity.showDialog(0);
	}
}
