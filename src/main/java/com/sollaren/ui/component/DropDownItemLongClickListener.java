/*
 * Offers to delete a drop-down item on long press. Only items whose recordIndex is negative get
 * the confirm dialog. Its OK button uses DeleteDropDownItemConfirmListener with the row's position
 * and text, and its Cancel button uses DeleteDropDownItemCancelListener.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollaren.mcomet.R;

/**
 * Long-click handler for ListView items (drop-down choices)
 *
 */
class DropDownItemLongClickListener implements
        AdapterView.OnItemLongClickListener {

    CustomChoiceField choiceField;
    ListView listView;

    DropDownItemLongClickListener(CustomChoiceField cdc, ListView l) {
        choiceField = cdc;
        listView = l;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position,
                                   long id) {
        // The record index and text are read from the adapter at the pressed position, matching
        // the position passed on to the confirm listener.
        int index = choiceField.dropDownAdapter.getChoice(position).recordIndex;
        String item = choiceField.dropDownAdapter.getChoice(position).text;
        // An item with a record index of 0 or more gets no dialog, but the press is still consumed
        // below.
        if (index < 0) {
            // not associated with a database record so allow it to be deleted
            AlertDialog.Builder builder = new AlertDialog.Builder(choiceField
                    .getContext());
            builder.create();
            builder.setTitle("\'"
                    + choiceField.dropDownAdapter.getChoice(position).text
                    + "\'");

            builder.setMessage("Delete this item?");

            builder.setIcon(R.drawable.icon);

            builder.setPositiveButton("OK", new DeleteDropDownItemConfirmListener(
                    DropDownItemLongClickListener.this, position, item));

            builder.setNegativeButton("Cancel", new DeleteDropDownItemCancelListener(
                    DropDownItemLongClickListener.this));

            builder.show();
        }
        // Returning true marks the long press as handled, so the row's item-click handler does not
        // also run for it.
        return true;
    }
}
