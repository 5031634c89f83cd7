/*
 * Handles the add button in the email dialog. If the typed text is a valid email address that is
 * not already selected, it is added as a new selected EmailChoiceItem at the top of emailItems,
 * stored in valueStore, and the list and selection are refreshed. Otherwise the text is turned
 * red.
 */
package com.sollaren.ui.component;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

class AddEmailClickListener implements View.OnClickListener {

    EditText editText;
    CustomChoiceField choiceField;
    ListView listView;

    AddEmailClickListener(CustomChoiceField c, EditText e, ListView l) {
        choiceField = c;
        editText = e;
        listView = l;
    }

    @Override
    public void onClick(View v) {

        String compString = editText.getText()
                .toString();
        // selectedValues.contains is an exact, case-sensitive match, so an address that differs
        // only in letter case counts as new.
        if (MiscUtils.isValidEmail(compString)
                && !choiceField.selectedValues
                .contains(compString)) {
            // valid and not yet selected, so add it
            EmailChoiceItem ci = new EmailChoiceItem();
            // A typed address has no name or detail, so fixed placeholder strings are used, and a
            // recordIndex of -1 lets the long-click handler offer to delete it.
            ci.name = "---";
            ci.email = compString;
            ci.detail = "-";
            ci.selected = true;
            ci.recordIndex = -1;

            // New addresses go to index 0, so they appear first in the list that is rebuilt below.
            choiceField.emailItems.add(0, ci);

            choiceField.selectedValues.addElement(compString);
            choiceField
                    .setEmailChoices(choiceField.emailItems);
            choiceField.setSelectedItems();

            choiceField.setDirty(true);
            editText.setText("");
            choiceField.dialogShown = false;
            choiceField.valueStore.addValue(compString);
            choiceField.emailAdapter = new EmailAdapter(
                    choiceField.getContext(), R.layout.list_row_email, choiceField.emailAdapterItems);
            listView.setAdapter(choiceField.emailAdapter);
            choiceField.emailAdapter.notifyDataSetChanged();

            // hide soft keyboard
            InputMethodManager imm2 = (InputMethodManager) choiceField
                    .getContext()
                    .getSystemService(
                            android.content.Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(v
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // The red colour stays until EmailFilterWatcher recolours the text on the next edit.
            editText.setTextColor(0xFFFF0000);
        }

    }

}
