/*
 * Dialog button listener that opens the sign-up form dialog for the index fixed at construction,
 * whichever button was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogIndexClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final int index;

    DialogIndexClickListener(BaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showSignUpFormDialog(this.index);
    }
}
