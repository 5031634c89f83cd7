/*
 * Dialog button listener whose handler is empty. Pressing the button triggers nothing beyond the
 * dialog's default behaviour.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final BaseFieldsActivity activity;
	
	NoOpDialogClickListener(BaseFieldsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
