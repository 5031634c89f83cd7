/*
 * Input filter that blocks an entire insertion when any inserted character falls outside printable
 * ASCII or is one of five listed symbols.
 */
package com.sollaren.ui.activity;

import android.text.InputFilter;
import android.text.Spanned;

class UnsafeCharFilter implements InputFilter {
    final BaseActivity activity;

    UnsafeCharFilter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rejects non-printable ASCII and the characters < > % _ ?
        for(int index = start; index < end; ++index) {
            // Codes 60, 62, 37, 95 and 63 are < > % _ ?, and non-ASCII letters such as é (233) are
            // also rejected by the 126 limit.
            if(source.charAt(index) < 32 || source.charAt(index) > 126 || source.charAt(index) == 60 || source.charAt(index) == 62 || source.charAt(index) == 37 || source.charAt(index) == 95 || source.charAt(index) == 63) {
                return "";
            }
        }

        return null;
    }
}
