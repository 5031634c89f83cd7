/*
 * Runnable that requests input focus for the CustomField it was built with. Posting it delays the
 * focus change until it runs.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.component.CustomField;

class FieldApplyTask implements Runnable {
	final BaseFieldsActivity activity;
	final CustomField field;
	
	FieldApplyTask(BaseFieldsActivity activity, CustomField field) {
		this.activity = activity;
		this.field = field;
	}

	@Override
	public void run() {
		field.requestFieldFocus();
	}
}
