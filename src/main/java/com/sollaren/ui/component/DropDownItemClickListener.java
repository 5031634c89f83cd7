/*
 * Handles taps on rows in the drop-down dialog. In multi-select mode it toggles the row's
 * position, value, checkmark and database record index, leaving the dialog open. In single-select
 * mode it replaces the selection with the tapped value, or clears it if that value was already
 * selected, then applies the selection, resets the list, dismisses the dialog and notifies
 * selectListener. Both modes mark the field dirty.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sollaren.mcomet.R;

/**
 * Click handler for ListView items (drop-down choices)
 *
 */
class DropDownItemClickListener implements AdapterView.OnItemClickListener {

    CustomChoiceField choiceField;
    AlertDialog dialog;

    DropDownItemClickListener(CustomChoiceField c, AlertDialog d) {
        choiceField = c;
        dialog = d;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Both the record index and the text come from the adapter's item at the tapped position,
        // so they describe the visible row even when the list is filtered.
        int index = choiceField.dropDownAdapter.getChoice(position).recordIndex;
        String string = choiceField.dropDownAdapter.getChoice(position).text;
        ImageView image = (ImageView) v
                .findViewById(R.id.dropdown_checkbox);

        if (choiceField.multiSelect) {
            // multi selection

            if (choiceField.selectedIndexes.contains(position)) {
                // already selected, so unselect
                choiceField.selectedIndexes
                        .remove(Integer.valueOf(position));
            } else {
                choiceField.selectedIndexes.addElement(Integer
                        .valueOf(position));
            }
            if (!choiceField.selectedValues.contains(string)) {
                // not currently selected, so select
                choiceField.selectedValues.addElement(string);
                image.setVisibility(View.VISIBLE);
                choiceField.dropDownItemArray[position].selected = true;
            } else {
                // already selected, so unselect
                choiceField.selectedValues
                        .remove(string);
                image.setVisibility(View.GONE);
                choiceField.dropDownItemArray[position].selected = false;
            }
            // A recordIndex of -1 or lower means the item has no database record, so only items
            // with an index of 0 or more change selectedRecordIndexes.
            if (index > -1) {
                // selecting item from database table that is already
                // associated with this record?
                if (!choiceField.selectedRecordIndexes
                        .contains(Integer.valueOf(index))) {
                    choiceField.selectedRecordIndexes.addElement(Integer
                            .valueOf(index));
                } else {
                    choiceField.selectedRecordIndexes.remove(Integer
                            .valueOf(index));
                }
            }
            choiceField.setDirty(true);
        } else {
            // clear previous selection
            for (int i = 0; i < choiceField.dropDownItems.size(); i++) {
                ((ChoiceItem) choiceField.dropDownItems.elementAt(i)).selected = false;
            }
            choiceField.selectedRecordIndexes.removeAllElements();
            // Tapping the selected value deselects it. Example: with selectedValues ["B"], tapping
            // "B" leaves it empty, while tapping "C" leaves ["C"].
            if (choiceField.selectedValues.contains(string)) {
                // if selected deselect
                choiceField.selectedValues.removeAllElements();
            } else {
                choiceField.selectedValues.removeAllElements();
                choiceField.selectedValues.addElement(string);
                image.setVisibility(View.VISIBLE);
                choiceField.dropDownItemArray[position].selected = true;
                if (index > -1) {
                    choiceField.selectedRecordIndexes.addElement(Integer.valueOf(index));
                }
            }
            choiceField.setSelectedItems();
            choiceField.setDirty(true);
            InputMethodManager imm2 = (InputMethodManager) choiceField.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            choiceField.dialogShown = false;
            // The full dropDownItems list is restored so the field does not keep a filtered list
            // after the dialog closes.
            choiceField.setDropDownChoices(choiceField.dropDownItems);

            dialog.dismiss();
            if (choiceField.selectListener != null) {
                choiceField.selectListener.fieldChanged(choiceField, 0);
            }

        }

    }
}
