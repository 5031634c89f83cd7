/*
 * Cancel listener for the tracking status progress dialog. It takes no action;
 * PositionResultRunnable reads the dialog's cancelled state itself.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final TrackingStatusClickListener parent;
    
    ProgressCancelListener(final TrackingStatusClickListener parent) {
        this.parent = parent;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
    }
}
