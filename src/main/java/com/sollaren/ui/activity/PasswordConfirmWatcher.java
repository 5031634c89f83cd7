/*
 * Recolours the confirmation field after each edit by comparing the trimmed texts of the two
 * fields it holds. Both fields are read afresh on every call, so the result is the same whichever
 * field the watcher is attached to.
 */
package com.sollaren.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Colours the password confirmation: green when it equals the password, red otherwise, black when
 * empty.
 */
class PasswordConfirmWatcher implements TextWatcher {
	final EditText password;
	final EditText confirm;

	PasswordConfirmWatcher(BaseActivity activity, EditText password, EditText confirm) {
		this.password = password;
		this.confirm = confirm;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String value = confirm.getText().toString().trim();
		// Spaces at either end are ignored on both sides, so "abc " matches "abc" and shows green,
		// and a confirmation of only spaces counts as empty.
		if (value.length() == 0)
			confirm.setTextColor(Color.BLACK);
		else if (value.equals(password.getText().toString().trim()))
			confirm.setTextColor(Color.GREEN);
		else
			confirm.setTextColor(Color.RED);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
