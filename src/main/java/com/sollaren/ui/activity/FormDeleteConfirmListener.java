/*
 * Confirming the dialog forwards the chosen form and the list's adapter to the activity's
 * confirmDelete.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class FormDeleteConfirmListener implements DialogInterface.OnClickListener {

	final FormsActivity activity;
	final FormListItem form;
	final ArrayAdapter adapter;
	
	/**
	 * The adapter is kept so confirmDelete works on the same adapter the list displays.
	 */
	FormDeleteConfirmListener(FormsActivity activity, FormListItem form, ArrayAdapter theAdapter) {
		super();
		this.activity = activity;
		this.form = form;
		adapter = theAdapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// delete the form
		activity.confirmDelete(form, adapter);
	}
	
}
