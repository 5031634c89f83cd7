package com.sollaren.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Colours the sign-up password as the user types: green from 6 characters (the rule the submit
 * checks), red when shorter, black when empty.
 */
class PasswordWatcher implements TextWatcher {
	final EditText password;

	PasswordWatcher(BaseActivity activity, EditText password, EditText confirm) {
		this.password = password;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The length is counted after trimming. "12345" (5) shows red, "123456" (6) shows green,
		// and "   " counts as empty.
		int len = password.getText().toString().trim().length();
		password.setTextColor(len == 0 ? Color.BLACK : (len >= 6 ? Color.GREEN : Color.RED));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
