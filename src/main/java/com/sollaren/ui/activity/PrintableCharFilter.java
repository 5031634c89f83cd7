/*
 * Input filter that accepts an edit only if each inserted character is in the range 33 to 126 and
 * is not '<' or '>'.
 */
package com.sollaren.ui.activity;

import android.text.InputFilter;

/** Limit input to printable characters */
class PrintableCharFilter implements InputFilter {
	final BaseActivity activity;
	
	PrintableCharFilter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * One disallowed character rejects the whole insertion by returning "". Since space is code
	 * 32, typing "a b" inserts nothing, while null keeps input like "ab" as typed.
	 */
	public CharSequence filter(CharSequence s, int start, int end, android.text.Spanned d, int dstart, int dend) {
		CharSequence str = null;
        for (int i = start; i < end; i++) {
            if (s.charAt(i) > 126 || s.charAt(i) < 33 || s.charAt (i) == '<' || s.charAt (i) == '>') {
                str = "";
            }
        }
		return str;
    }
}
