package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.ui.Dialogs;

/** Class that handles recipient selections. */
class RecipientSelectionListener implements DialogInterface.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/** List of recipients to choose from. */
	final String[] recipients;
	
	/** Set of checked states. */
	final boolean[] checked;

	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 * @param recipients list of available recipients
	 * @param checked boolean[] array of boolean values to from the currently selected recipients
	 */
	RecipientSelectionListener(MessageActivity activity, String[] recipients, boolean[] checked) {
		this.activity = activity;
		this.recipients = recipients;
		this.checked = checked;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Joins checked recipients in list order, one per line; checked must be at least as long
		// as recipients.
		String toString = "";
		for (int i = 0; i < recipients.length; i++) {
			if (checked[i]) {
				toString += recipients[i] + "\n";
			}
		}
		
		// Strip last line separator
		if (toString.length() > 0) {
			toString = toString.substring(0, toString.length() - 1);
		}
		
		activity.toView.setText(toString);
		// New message: continue with the subject
		if (activity.action == 1) {
			activity.subjectField.requestFocus();
			Dialogs.setBusy(activity, true);
		} else {
			activity.messageField.requestFocus();
			Dialogs.setBusy(activity, true);
		}
		
		// Clearing the reference turns off the dialog key handling in DialogKeyListener.
		activity.recipientDialog = null;
	}
}
