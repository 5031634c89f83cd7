/*
 * Dialog button handler that passes its form to the activity's showRenameDialog, whichever button
 * was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class FormDeleteClickListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;
	final FormListItem form;
	
	FormDeleteClickListener(FormsActivity activity, FormListItem form) {
		super();
		this.activity = activity;
		this.form = form;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// delete the form
		activity.showRenameDialog(form);
	}
	
}
