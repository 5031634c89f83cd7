/*
 * Runnable that focuses the CustomField it was built with when run. Its behaviour is the same as
 * the other field focus tasks.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.component.CustomField;

class FieldValidateTask implements Runnable {
	final BaseFieldsActivity activity;
	final CustomField field;
	
	FieldValidateTask(BaseFieldsActivity activity, CustomField field) {
		this.activity = activity;
		this.field = field;
	}

	@Override
	public void run() {
		field.requestFieldFocus();
	}
}
