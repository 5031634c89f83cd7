/*
 * Save handler for the rename dialog: it stores a non-blank name on the record, saves, reloads the
 * form list and closes the dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreenStore;

class FormNameSaveListener implements View.OnClickListener {

	final FormsActivity activity;
	final FieldValueRecord formItem;
	final AlertDialog dialog;
	final EditText text;
	
	FormNameSaveListener(FormsActivity activity, EditText text, FieldValueRecord formItem, AlertDialog dialog) {
		super();
		this.activity = activity;
		this.text = text;
		this.formItem = formItem;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Blank input is refused by trimming, so "  " shows the toast and leaves the dialog open,
		// yet a name such as " Site A " is stored untrimmed, with its spaces.
		if (text.getText().toString().trim().length() > 0) {
			formItem.name = text.getText().toString();
			FieldValueStore.getInstance().refreshRecordCount();
			// The rename is saved through FormScreenStore only after the record count has been
			// refreshed.
			FormScreenStore.getInstance().saveChanges();
			// reload the list with the new name
			activity.loadForms();
			dialog.dismiss();
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					"Please enter a valid form name",
					Toast.LENGTH_SHORT).show();
		}
	}

}
