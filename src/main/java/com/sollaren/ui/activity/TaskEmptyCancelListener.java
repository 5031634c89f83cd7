/*
 * Cancel listener for the empty-task dialog; it takes no action when the dialog is cancelled.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class TaskEmptyCancelListener implements DialogInterface.OnCancelListener {
    final TaskActivity activity;
    
    TaskEmptyCancelListener(final TaskActivity activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
    }
}
