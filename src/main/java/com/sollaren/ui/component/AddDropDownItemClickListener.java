/*
 * Handles the add button in the drop-down dialog by taking the trimmed text from one of two inputs
 * and inserting it as a new selected ChoiceItem at the top of choiceField.dropDownItems. A value
 * that exactly matches an existing item's text is rejected with a toast. In multi-select mode the
 * dialog stays open and the list is rebuilt in place. In single-select mode the old selection is
 * replaced, the dialog is dismissed and selectListener is told. Unless the field is localOnly,
 * each accepted value is also passed to valueStore, and a SyncRunnable thread is started to save
 * changes.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sollaren.mcomet.R;

/**
 * Click handler for the add button of the drop-down dialog
 *
 */
class AddDropDownItemClickListener implements View.OnClickListener {

    /**
     * Dialog that the single-select branch dismisses after adding; the multi-select branch leaves
     * it open.
     */
    AlertDialog dialog;
    EditText textInput;
    /**
     * Input read instead of textInput whenever choiceField.alternateInput is non-null; the same
     * input is cleared after a multi-select add.
     */
    EditText altTextInput;
    CustomChoiceField choiceField;
    ListView listView;

    AddDropDownItemClickListener(CustomChoiceField c, EditText et, EditText alt_et, ListView l,
                                 AlertDialog d) {
        choiceField = c;
        textInput = et;
        altTextInput = alt_et;
        listView = l;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        String val;
        // The alternateInput test picks which EditText supplies the value, so the typed text and
        // the box that gets cleared always come from the same input.
        if (choiceField.alternateInput == null) {
            val = textInput.getText().toString();
            val = val.trim();
        } else {
            val = altTextInput.getText().toString();
            val = val.trim();
        }
        // Blank or whitespace-only input adds no item and skips the store and sync step below.
        if (!val.equals("")) {

            // The duplicate check uses String.equals, so it is case-sensitive: "Red" is rejected
            // if "Red" exists but accepted if only "red" does. Returning here also skips the
            // valueStore and sync step at the end.
            for (int i = 0; i < choiceField.dropDownItems.size(); i++) {
                if (((ChoiceItem) choiceField.dropDownItems.elementAt(i)).text.equals(val)) {
                    Toast.makeText(choiceField.getContext(),
                            "Error: Value already present", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            if (choiceField.multiSelect) {
                ChoiceItem item = new ChoiceItem(val, true, -1,
                        false);
                // Inserting at index 0 shifts every existing item down by one, which is why the
                // stored selected positions are incremented next.
                choiceField.dropDownItems.add(0, item);
                choiceField.changedValues.addElement(val);
                // the new item is inserted at the top, so shift the selected indexes
                for (int i = 0; i < choiceField.selectedIndexes.size(); i++) {
                    // Example: selectedIndexes [0, 2] becomes [1, 3], and appending 0 for the new
                    // item gives [1, 3, 0].
                    choiceField.selectedIndexes.set(i, ((Integer) choiceField.selectedIndexes.elementAt(i)) + 1);
                }
                choiceField.selectedIndexes.addElement(0);

                choiceField.selectedValues.addElement(val);
                choiceField.setDropDownChoices(choiceField.dropDownItems);

                choiceField.setDirty(true);
                if (choiceField.alternateInput == null) {
                    textInput.setText("");
                } else {
                    altTextInput.setText("");
                }
                // The adapter is built from dropDownAdapterItems after setDropDownChoices has run,
                // so it wraps whatever that field holds at that point; setting it on listView
                // redraws the open dialog.
                choiceField.dropDownAdapter = new ChoiceAdapter(
                        choiceField.getContext(), R.layout.list_row_dropdown, choiceField.dropDownAdapterItems);
                listView.setAdapter(choiceField.dropDownAdapter);
                choiceField.dropDownAdapter.notifyDataSetChanged();
                // hide soft keyboard
                InputMethodManager imm2 = (InputMethodManager) choiceField.getContext()
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // clear previous selection
                for (int i = 0; i < choiceField.dropDownItems.size(); i++) {
                    ((ChoiceItem) choiceField.dropDownItems.elementAt(i)).selected = false;
                }
                // Single select keeps at most one entry in each selection vector, so all three are
                // emptied before the new value is recorded as the only selection at position 0.
                choiceField.selectedRecordIndexes.removeAllElements();
                choiceField.selectedIndexes.removeAllElements();
                choiceField.selectedValues.removeAllElements();
                ChoiceItem item = new ChoiceItem(val, true, -1,
                        false);
                choiceField.dropDownItems.add(0, item);
                choiceField.changedValues.addElement(val);

                // update index
                choiceField.selectedIndexes.addElement(0);
                // update selection
                choiceField.selectedValues.addElement(val);

                // dialogShown is reset and the choices and selection are applied before
                // dismissing, so the field shows the new value once the dialog closes.
                choiceField.dialogShown = false;
                choiceField.setDropDownChoices(choiceField.dropDownItems);
                choiceField.setSelectedItems();

                // hide soft keyboard
                InputMethodManager imm2 = (InputMethodManager) choiceField.getContext()
                        .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
                if (choiceField.selectListener != null) {
                    // Listeners are only told about a change in the single-select branch; a
                    // multi-select add does not call fieldChanged.
                    choiceField.selectListener.fieldChanged(choiceField, 0);
                }
            }
        }

        // This runs for every non-blank value that gets past the duplicate check.
        if (!val.equals("") && !choiceField.localOnly) {
            // The value is stored on the calling (UI) thread; only the save runs on the new
            // thread, and each accepted add starts its own thread.
            choiceField.valueStore.addValue(val);
            SyncRunnable sr1 = new SyncRunnable(this);
            Thread thr1 = new Thread(sr1);
            thr1.start();
        }

    }

}
