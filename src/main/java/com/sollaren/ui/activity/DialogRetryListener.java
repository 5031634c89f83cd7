/*
 * Dialog button listener that reopens either the sign-up form dialog or the sign-up suite dialog,
 * passing on the index given at construction.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogRetryListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final int index;

    DialogRetryListener(BaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The form dialog is used when the settings report isCmwEnabled(8); any other result falls
        // back to the suite dialog.
        if(this.activity.settings.isCmwEnabled(8)) {
            this.activity.showSignUpFormDialog(this.index);
        } else {
            this.activity.showSignUpSuiteDialog(this.index);
        }
    }
}
