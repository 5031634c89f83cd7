/*
 * Dialog click handler that closes the dialog whose button was pressed, whatever the button, with
 * no other effect.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final OrderMapActivity activity;

    DismissDialogListener(OrderMapActivity mapActivity) {
        this.activity = mapActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
