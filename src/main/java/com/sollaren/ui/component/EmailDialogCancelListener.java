/*
 * When the email dialog is cancelled, for example with the back button, it resets dialogShown,
 * discards any leftover filter vector and restores the full email list via setEmailChoices.
 */
package com.sollaren.ui.component;

import android.content.DialogInterface;

class EmailDialogCancelListener implements
        DialogInterface.OnCancelListener {

    CustomChoiceField choiceField;

    EmailDialogCancelListener(CustomChoiceField c) {
        choiceField = c;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The selection is not reapplied here, unlike the done listener, which also calls
        // setSelectedItems.
        choiceField.dialogShown = false;
        if (choiceField.filteredItems != null) {
            choiceField.filteredItems.removeAllElements();
            choiceField.filteredItems = null;
        }

        choiceField.setEmailChoices(choiceField.emailItems);

    }


}
