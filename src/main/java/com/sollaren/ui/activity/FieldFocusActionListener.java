/*
 * Launches drawing the first time the field gains focus, and only if the activity holds no binary
 * data for its tag; launched is not cleared here, so later focus does nothing.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.FieldTag;

class FieldFocusActionListener implements View.OnFocusChangeListener {
    final BaseFieldsActivity activity;
    final FieldTag component;

    FieldFocusActionListener(BaseFieldsActivity activity, FieldTag component) {
        this.activity = activity;
        this.component = component;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!component.launched && hasFocus && !activity.hasBinaryDataFor(component)) {
            component.launched = true;
            activity.launchDrawing();
        }
    }
}
