package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;

/**
 * Flags the field's tag, focuses the field and picks an image for the focused field
 * 
 */
class FieldLongClickListener implements View.OnLongClickListener {
	final BaseFieldsActivity activity;
	final FieldTag tag;
	final CustomField field;
	
	FieldLongClickListener(BaseFieldsActivity activity, FieldTag tag, CustomField field) {
		this.activity = activity;
		this.tag = tag;
		this.field = field;
	}

	@Override
	public boolean onLongClick(View v) {
		tag.launched = true;
		field.requestFieldFocus();
		activity.pickImageFromGallery(activity.getFocusedField());
		return true;
	}
}
