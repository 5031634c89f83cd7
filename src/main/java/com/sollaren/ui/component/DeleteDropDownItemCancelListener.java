/*
 * Cancel button listener for the confirm-delete dialog of a drop-down item; it does nothing, so
 * the item stays and the AlertDialog just closes.
 */
package com.sollaren.ui.component;

import android.content.DialogInterface;

class DeleteDropDownItemCancelListener implements
        DialogInterface.OnClickListener {

    DropDownItemLongClickListener owner;

    DeleteDropDownItemCancelListener(DropDownItemLongClickListener oo) {
        owner = oo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
