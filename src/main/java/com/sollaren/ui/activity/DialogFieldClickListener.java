/*
 * Dialog button listener that reopens the sign-up suite dialog for the index fixed at
 * construction; the clicked button's own value is ignored.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogFieldClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final int index;

    DialogFieldClickListener(BaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showSignUpSuiteDialog(this.index);
    }
}
