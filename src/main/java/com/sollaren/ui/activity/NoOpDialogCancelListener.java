/*
 * Dialog cancel listener with an empty handler. Cancelling the dialog has no effect beyond the
 * framework's own dismissal.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class NoOpDialogCancelListener implements DialogInterface.OnCancelListener {
	final BaseFieldsActivity activity;
	
	NoOpDialogCancelListener(BaseFieldsActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface d) {
	}
}
