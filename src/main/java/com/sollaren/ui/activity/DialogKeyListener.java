/*
 * Moves focus between the recipient dialog's OK and Cancel buttons on left and right D-pad keys
 * and consumes those keys; every other key passes to default handling.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;

/** Class that handles key events in the recipient dialog. */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	DialogKeyListener(MessageActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Dialog listeners in this package set this field to null when the dialog closes, so later
		// keys are not consumed.
		if (activity.recipientDialog != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				Button okButton = activity.recipientDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (okButton != null)
					okButton.requestFocus();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				Button cancelButton = activity.recipientDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (cancelButton != null)
					cancelButton.requestFocus();
				return true;
			}
		}
		return false;
	}
	
	
}
