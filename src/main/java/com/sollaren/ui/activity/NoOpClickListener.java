/*
 * Dialog button handler that performs no action, whichever button was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;

	NoOpClickListener(FormsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no-op
	}

}
