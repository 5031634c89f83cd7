/*
 * Input filter for phone-number fields. It accepts an edit only if every inserted character is a
 * digit, parenthesis, space, x, X or hyphen.
 */
package com.sollaren.ui.activity;

import android.text.InputFilter;

/** limit input to valid characters for a phone number */
class PhoneNumberFilter implements InputFilter {
	final BaseActivity activity;
	
	PhoneNumberFilter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning null keeps the inserted text unchanged. Returning "" drops the whole inserted
	 * range, not just the bad characters. For example, pasting "555-12a4" inserts nothing.
	 */
	public CharSequence filter(CharSequence s, int start, int end, android.text.Spanned d, int dstart, int dend) {
		CharSequence str = null;
        for (int i = start; i < end; i++) {
            // The test '/' < c < ':' admits exactly '0' through '9'.
            if ((s.charAt(i) > '/' && s.charAt(i) < ':') 
            || s.charAt(i) == '(' || s.charAt(i) == ')' 
            || s.charAt(i) == ' ' || s.charAt(i) == 'x' 
            || s.charAt(i) == 'X' || s.charAt(i) == '-') {
            } else {
                str = "";
            }
        }
		return str;
    }
}
