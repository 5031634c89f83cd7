/*
 * Copies the view's focus state onto the choice field through setFocused whenever focus is gained
 * or lost.
 */
package com.sollaren.ui.component;

import android.view.View;

class FieldFocusChangeListener implements View.OnFocusChangeListener {

    CustomChoiceField choiceField;

    FieldFocusChangeListener(CustomChoiceField cdc) {
        choiceField = cdc;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            choiceField.setFocused(true);

        } else {
            choiceField.setFocused(false);
        }
    }

}
