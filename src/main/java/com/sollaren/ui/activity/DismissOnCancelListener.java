/*
 * Closes the given alert dialog when the dialog is cancelled, for example by the back key; the
 * activity reference is only stored.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final TaskActivity activity;
    final AlertDialog dialog;
    
    DismissOnCancelListener(final TaskActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        this.dialog.dismiss();
    }
}
