/*
 * Launches a signature labelled with the field's label the first time the field gains focus, and
 * only if the activity holds no binary data for its tag.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;

class FieldFocusSelectListener implements View.OnFocusChangeListener {
    final BaseFieldsActivity activity;
    final FieldTag component;
    final CustomField field;

    FieldFocusSelectListener(BaseFieldsActivity activity, FieldTag component, CustomField field) {
        this.activity = activity;
        this.component = component;
        this.field = field;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!component.launched && hasFocus && !activity.hasBinaryDataFor(component)) {
            // Setting launched first stops later focus gains from launching again.
            component.launched = true;
            activity.launchSignature(field.label);
        }
    }
}
