/*
 * Deletes one saved form, hides its screen when no forms of that type remain, refreshes the record
 * count, and drops the row from the list.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreenStore;

class FormDeleteRunnable implements Runnable {

	final FormsActivity activity;
	final FormListItem form;
	final ArrayAdapter adapter;
	
	FormDeleteRunnable(FormsActivity activity, FormListItem form, ArrayAdapter adapter) {
		super();
		this.activity = activity;
		this.form = form;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// Removal is keyed by taskId, while the remaining-forms check below uses formId, the
		// screen the form belongs to.
		FieldValueStore.removeById(form.taskId, true);
		// hide the screen once none of its forms remain
		if (FieldValueStore.findAllById(form.formId) == null) {
			FormScreenStore.getInstance().findById(form.formId).visible = false;
			FormScreenStore.getInstance().saveChanges();
		}
		FieldValueStore.getInstance().refreshRecordCount();
		adapter.remove(form);
		// Once the last row is removed, RESULT_FIRST_USER tells the caller that the list is now
		// empty.
		if (adapter.isEmpty()) {
			// send an 'exit' message if we have no data
			activity.setResult(Activity.RESULT_FIRST_USER);
			activity.finish();
		}
	}
	
}
