/*
 * Click handler that marks the tag launched, starts a signature labelled with the field's label,
 * then focuses the field; setting the flag first keeps focus listeners that check it from
 * launching again.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;

class SignatureFieldClickListener implements View.OnClickListener {
    final BaseFieldsActivity activity;
    final FieldTag component;
    final CustomField field;

    SignatureFieldClickListener(BaseFieldsActivity activity, FieldTag fieldTag, CustomField field) {
        this.activity = activity;
        this.component = fieldTag;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        component.launched = true;
        activity.launchSignature(field.label);
        field.requestFieldFocus();
    }
}
