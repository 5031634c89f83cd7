/*
 * Click handler that starts drawing for a field and then focuses it.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.CustomField;
import com.sollaren.ui.component.FieldTag;

class FieldClickActionListener implements View.OnClickListener {
    final BaseFieldsActivity activity;
    final FieldTag component;
    final CustomField field;

    FieldClickActionListener(BaseFieldsActivity activity, FieldTag component, CustomField field) {
        this.activity = activity;
        this.component = component;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        // Setting launched before requesting focus keeps focus listeners that check this tag's
        // flag from launching a second time.
        component.launched = true;
        activity.launchDrawing();
        field.requestFieldFocus();
    }
}
