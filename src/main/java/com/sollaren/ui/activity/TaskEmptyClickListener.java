/*
 * Click listener for the empty-task dialog; it takes no action for any button.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class TaskEmptyClickListener implements DialogInterface.OnClickListener {
    final TaskActivity activity;
    
    TaskEmptyClickListener(final TaskActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
