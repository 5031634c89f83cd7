/*
 * Toggles an email address in the selection when its row is tapped. The value, the row's checkmark
 * and its item flag are updated together, then the selection is reapplied, the field is marked
 * dirty, and the keyboard is hidden while the dialog stays open.
 */
package com.sollaren.ui.component;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sollaren.mcomet.R;

class EmailItemClickListener implements AdapterView.OnItemClickListener {

    CustomChoiceField choiceField;

    EmailItemClickListener(CustomChoiceField c) {
        choiceField = c;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {

        // The address comes from the adapter's item at the tapped position, so taps on a filtered
        // list select the visible address.
        String string = choiceField.emailAdapter.getChoice(position).email;

        ImageView image = (ImageView) v.findViewById(R.id.email_checkbox);

        // Membership is an exact string match, so the same tap adds an address and the next tap
        // removes it.
        if (!choiceField.selectedValues.contains(string)) {
            // not currently selected, so select
            choiceField.selectedValues.addElement(string);
            image.setVisibility(View.VISIBLE);
            choiceField.emailItemArray[position].selected = true;
        } else {
            // already selected, so unselect
            choiceField.selectedValues.remove(string);
            image.setVisibility(View.GONE);
            choiceField.emailItemArray[position].selected = false;
        }

        choiceField.setSelectedItems();

        choiceField.setDirty(true);
        // dialogShown is reset even though the dialog is not dismissed here.
        choiceField.dialogShown = false;

        // hide soft keyboard
        InputMethodManager imm2 = (InputMethodManager) choiceField
                .getContext()
                .getSystemService(
                        android.content.Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(v
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

}
