/*
 * Dialog button listener that stores the activity but runs no code when clicked, so the click has
 * only the dialog's own effect.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ConfirmCancelYesListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ConfirmCancelYesListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
