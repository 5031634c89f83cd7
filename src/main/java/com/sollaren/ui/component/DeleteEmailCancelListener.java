/*
 * Cancel button listener for the confirm-delete dialog of an email item; it does nothing, so the
 * address stays and the dialog closes.
 */
package com.sollaren.ui.component;

import android.content.DialogInterface;

class DeleteEmailCancelListener implements
        DialogInterface.OnClickListener {

    EmailItemLongClickListener owner;

    DeleteEmailCancelListener(EmailItemLongClickListener oo) {
        owner = oo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
