/*
 * Offers to delete an email address on long press. Only items with a negative recordIndex get the
 * confirm dialog, with DeleteEmailConfirmListener on OK and DeleteEmailCancelListener on Cancel.
 */
package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollaren.mcomet.R;

/**
 * Long-click handler for ListView items (email choices)
 */
class EmailItemLongClickListener implements AdapterView.OnItemLongClickListener {

    CustomChoiceField choiceField;
    ListView listView;

    EmailItemLongClickListener(CustomChoiceField cdc, ListView l) {
        choiceField = cdc;
        listView = l;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        int index = choiceField.emailAdapter.getChoice(position).recordIndex;
        String item = choiceField.emailAdapter.getChoice(position).email;
        // Addresses typed in through the add button have recordIndex -1 and so can be deleted;
        // items with an index of 0 or more cannot.
        if (index < 0) {
            // not associated with a database record so allow it to be deleted
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    choiceField.getContext());
            builder.create();
            builder.setTitle("\'" + choiceField.emailAdapter.getChoice(position).email + "\'");
            builder.setMessage("Delete this item?");
            builder.setIcon(R.drawable.icon);

            // The confirm listener receives the adapter position and address, and uses them to
            // find the item in emailItemArray and the selection.
            builder.setPositiveButton("OK",
                    new DeleteEmailConfirmListener(EmailItemLongClickListener.this, position, item));

            builder.setNegativeButton("Cancel", new DeleteEmailCancelListener(EmailItemLongClickListener.this));

            builder.show();
        }
        // Returning true consumes the long press, so EmailItemClickListener does not toggle the
        // row as well.
        return true;
    }

}
