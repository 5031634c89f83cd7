/*
 * Launches a signature with a null label the first time the field gains focus, and only if the
 * activity holds no binary data for its tag; launched stays set afterwards.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.FieldTag;

class FieldFocusClearListener implements View.OnFocusChangeListener {
    final BaseFieldsActivity activity;
    final FieldTag component;

    FieldFocusClearListener(BaseFieldsActivity activity, FieldTag component) {
        this.activity = activity;
        this.component = component;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!component.launched && hasFocus && !activity.hasBinaryDataFor(component)) {
            component.launched = true;
            activity.launchSignature((String) null);
        }
    }
}
