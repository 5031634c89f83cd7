/*
 * Closes the drop-down dialog when the done button is pressed. It discards any leftover filter
 * vector, notifies selectListener, restores the full, unfiltered item list, reapplies the
 * selection, hides the keyboard and dismisses the dialog.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class DropDownDoneClickListener implements View.OnClickListener {

    CustomChoiceField choiceField;
    AlertDialog dialog;

    DropDownDoneClickListener(CustomChoiceField cdc, AlertDialog a) {
        choiceField = cdc;
        dialog = a;
    }

    @Override
    public void onClick(View v) {
        choiceField.dialogShown = false;
        // Filter watchers null filteredItems after each edit, so this only clears a vector that
        // was left in place.
        if (choiceField.filteredItems != null) {
            choiceField.filteredItems.removeAllElements();
            choiceField.filteredItems = null;
        }
        if (choiceField.selectListener != null) {
            // The listener is notified before setDropDownChoices and setSelectedItems run, so it
            // sees the field before the list is reset to the full item set.
            choiceField.selectListener.fieldChanged(choiceField, 0);
        }

        choiceField
                .setDropDownChoices(choiceField.dropDownItems);
        choiceField.setSelectedItems();

        // hide soft keyboard
        InputMethodManager imm2 = (InputMethodManager) choiceField.getContext()
                .getSystemService(
                        android.content.Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(v
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        dialog.dismiss();
    }


}
