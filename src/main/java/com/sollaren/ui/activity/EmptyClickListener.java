/*
 * Dialog button handler that does nothing itself, leaving any closing of the dialog to the dialog.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

	final DeviceActivity activity;
	
	EmptyClickListener(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
