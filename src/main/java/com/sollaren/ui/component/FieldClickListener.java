/*
 * Opens the keyword dialog or the drop-down dialog when the field is clicked, depending on
 * keywordMode; when focusOnClick is set, it first requests focus if the field does not have it.
 */
package com.sollaren.ui.component;

import android.view.View;

class FieldClickListener implements View.OnClickListener {

    CustomChoiceField choiceField;

    FieldClickListener(CustomChoiceField cdc) {
        choiceField = cdc;
    }

    @Override
    public void onClick(View view) {
        // Both branches open the same dialog for the same keywordMode; focusOnClick only adds the
        // focus request beforehand.
        if (!choiceField.focusOnClick) {
            if (choiceField.keywordMode) {
                choiceField.showKeywordDialog();
            } else {
                choiceField.showDropDownDialog();
            }
        } else {
            if (!choiceField.isFocused()) {
                choiceField.requestFocus();
            }
            if (choiceField.keywordMode) {
                choiceField.showKeywordDialog();
            } else {
                choiceField.showDropDownDialog();
            }
        }
    }

}
