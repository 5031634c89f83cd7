/*
 * Turns the message view into a reply: sets action 2, relays out the view, addresses the reply to
 * the sender, prefixes the subject and puts a separator line above the quoted original text,
 * leaving the cursor at its start.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.Dialogs;

/** Class that handles mouse clicks for the Reply button. */
class ReplyClickListener implements View.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	ReplyClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		activity.action = 2;
		activity.updateLayout();
		activity.toView.setText(activity.fromView.getText());
		
		String subject = activity.subjectField.getText().toString();
		// The case-insensitive test avoids doubling the prefix: "Re: Hi" stays as it is, while
		// "Hi" becomes "RE: Hi".
		if (!subject.toUpperCase().startsWith("RE: ")) {
			subject = "RE: " + subject;
		}
		activity.subjectField.setText(subject);
		
		String message = "\n-----\n" + activity.originalMessageField.getText().toString();
		activity.originalMessageField.setText(message);
		activity.originalMessageField.requestFocus();
		activity.originalMessageField.setSelection(0);
		Dialogs.setBusy(activity, true);
	}
}
