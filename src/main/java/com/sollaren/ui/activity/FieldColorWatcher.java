package com.sollaren.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollaren.util.MiscUtils;

/**
 * This FieldColorWatcher is a TextWatcher object used to monitor the field's
 * text and alter color based on a simple validation
 *
 */
class FieldColorWatcher implements TextWatcher {
	/**
	 * Watches an email field and colours it as the user types.
	 */
	final BaseActivity activity;
	final EditText text;

	FieldColorWatcher(BaseActivity activity, EditText field) {
		this.activity = activity;
		text = field;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed before both checks, so text made only of spaces counts as empty.
		if (MiscUtils.isValidEmail(text.getText().toString().trim())) {
			text.setTextColor(Color.GREEN);
		}
		else if (text.getText().toString().trim().length() == 0) {
			// An empty field is neutral black, not red, so a blank field is not flagged as
			// invalid.
			text.setTextColor(Color.BLACK);
		}
		else {
			text.setTextColor(Color.RED);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
