/*
 * Input filter that accepts an insertion only when every inserted character is an ASCII letter,
 * digit or space; otherwise it blocks the whole insertion.
 */
package com.sollaren.ui.activity;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericFilter implements InputFilter {
    final BaseActivity activity;

    AlphanumericFilter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Allows only letters, digits and spaces.
        for(int index = start; index < end; ++index) {
            // Accepted codes are space (32), 48 to 57, 65 to 90 and 97 to 122, so pasting "ab-c"
            // fails at the hyphen (45).
            if(source.charAt(index) > 122 || source.charAt(index) < 32 || source.charAt(index) > 32 && source.charAt(index) < 48 || source.charAt(index) > 57 && source.charAt(index) < 65 || source.charAt(index) > 90 && source.charAt(index) < 97) {
                return "";
            }
        }

        // Null tells the framework to keep the inserted text unchanged.
        return null;
    }
}
