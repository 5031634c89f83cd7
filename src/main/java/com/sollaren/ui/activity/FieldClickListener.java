/*
 * Click handler for a field. It marks the field's FieldTag as launched, asks the activity to open
 * the camera app, and then gives the field input focus. The flag is set before the camera is
 * started.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;

/**
 * Flags the field's tag, opens the camera and focuses the field
 * 
 */
class FieldClickListener implements View.OnClickListener {
	final BaseFieldsActivity activity;
	final FieldTag tag;
	final CustomField field;
	
	FieldClickListener(BaseFieldsActivity activity, FieldTag tag, CustomField field) {
		this.activity = activity;
		this.tag = tag;
		this.field = field;
	}

	@Override
	public void onClick(View vi) {
		tag.launched = true;
		activity.showCameraApp();
		field.requestFieldFocus();
	}
}
