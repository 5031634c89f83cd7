/*
 * Dialog button listener that sets the activity's nodeCount back to zero, whichever button it is
 * attached to.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ResetDialogClickListener implements DialogInterface.OnClickListener {
	final BaseFieldsActivity activity;
	
	ResetDialogClickListener(BaseFieldsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.nodeCount = 0;
	}
}
