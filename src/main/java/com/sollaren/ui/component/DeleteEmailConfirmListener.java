/*
 * Runs when the user confirms deleting an email address. It removes the address from emailItems
 * and from the selection, rebuilds the email adapter, toggles the value in changedValues, marks
 * the field dirty and removes the value from valueStore.
 */
package com.sollaren.ui.component;

import android.content.DialogInterface;

import com.sollaren.mcomet.R;

class DeleteEmailConfirmListener implements
        DialogInterface.OnClickListener {

    EmailItemLongClickListener owner;
    int position;
    String item;

    DeleteEmailConfirmListener(EmailItemLongClickListener oo, int p,
                               String i) {
        owner = oo;
        position = p;
        item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // remove item from vector
        owner.choiceField.emailItems.removeElement(owner.choiceField.emailItemArray[position]);
        // update record index state
        if (owner.choiceField.selectedIndexes.contains(position)) {
            // Boxing the position makes Vector remove by value, not by index.
            owner.choiceField.selectedIndexes
                    .remove(Integer.valueOf(position));
        }
        // remove from selection
        if (owner.choiceField.selectedValues.contains(item)) {
            owner.choiceField.selectedValues
                    .removeElement(item);
        }
        // update list view
        owner.choiceField
                .setEmailChoices(owner.choiceField.emailItems);
        owner.choiceField.emailAdapter = new EmailAdapter(
                owner.choiceField.getContext(), R.layout.list_row_email, owner.choiceField.emailAdapterItems);
        owner.listView.setAdapter(owner.choiceField.emailAdapter);
        owner.choiceField.emailAdapter.notifyDataSetChanged();

        // remove from or add to the changed values
        if (owner.choiceField.changedValues.contains(item)) {
            // this was added this session so remove it
            owner.choiceField.changedValues.remove(item);
        } else {
            // delete it
            owner.choiceField.changedValues.addElement(item);
        }

        owner.choiceField.setDirty(true);
        owner.choiceField.valueStore.removeValue(item);

    }
}
