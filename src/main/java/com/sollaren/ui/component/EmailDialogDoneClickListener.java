/*
 * Closes the email dialog when the done button is pressed. It resets dialogShown, discards any
 * leftover filter vector, restores both the drop-down and email lists, reapplies the selection and
 * dismisses the dialog.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;

class EmailDialogDoneClickListener implements View.OnClickListener {

    CustomChoiceField choiceField;
    AlertDialog dialog;

    EmailDialogDoneClickListener(CustomChoiceField c, AlertDialog d) {
        choiceField = c;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        choiceField.dialogShown = false;
        if (choiceField.filteredItems != null) {
            choiceField.filteredItems.removeAllElements();
            choiceField.filteredItems = null;
        }

        // Both lists are reset to their full vectors before setSelectedItems runs, so the
        // selection is applied against unfiltered choices.
        choiceField.setDropDownChoices(choiceField.dropDownItems);
        choiceField.setEmailChoices(choiceField.emailItems);
        choiceField.setSelectedItems();

        dialog.dismiss();
    }


}
