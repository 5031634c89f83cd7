/*
 * Runs when the user confirms deleting a drop-down item. It removes the item from the list and
 * selection, rebuilds the list adapter, records the change in changedValues, marks the field
 * dirty, removes the value from valueStore unless the field is localOnly, and finally reapplies
 * the selection.
 */
package com.sollaren.ui.component;

import android.content.DialogInterface;

import com.sollaren.mcomet.R;

class DeleteDropDownItemConfirmListener implements
        DialogInterface.OnClickListener {

    DropDownItemLongClickListener owner;
    int position;
    String item;

    DeleteDropDownItemConfirmListener(DropDownItemLongClickListener oo, int p,
                                      String i) {
        owner = oo;
        position = p;
        item = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // remove item from vector
        owner.choiceField.dropDownItems.removeElement(owner.choiceField.dropDownItemArray[position]);
        // update record index state
        if (owner.choiceField.selectedIndexes.contains(position)) {
            // Integer.valueOf makes Vector remove the matching value; remove(position) with a
            // plain int would remove whatever entry sits at that index instead.
            owner.choiceField.selectedIndexes
                    .remove(Integer.valueOf(position));
        }
        // remove from selection
        if (owner.choiceField.selectedValues.contains(item)) {
            owner.choiceField.selectedValues
                    .removeElement(item);
        }
        // update list view
        owner.choiceField.setDropDownChoices(owner.choiceField.dropDownItems);
        owner.choiceField.dropDownAdapter = new ChoiceAdapter(
                owner.choiceField.getContext(), R.layout.list_row_dropdown,
                owner.choiceField.dropDownAdapterItems);
        owner.listView.setAdapter(owner.choiceField.dropDownAdapter);
        owner.choiceField.dropDownAdapter.notifyDataSetChanged();

        // changedValues is used as a toggle: a value added in this session is simply dropped
        // again, while any other value is added so the deletion itself is recorded.
        if (owner.choiceField.changedValues.contains(item)) {
            // this was added this session so remove it
            owner.choiceField.changedValues.remove(item);
        } else {
            // delete it
            owner.choiceField.changedValues.addElement(item);
        }

        owner.choiceField.setDirty(true);
        if (!owner.choiceField.localOnly) {
            owner.choiceField.valueStore.removeValue(item);

        }
        owner.choiceField.setSelectedItems();

    }


}
