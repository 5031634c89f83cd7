/*
 * Opens a cancellable "Updating" progress dialog and asks the position service for a fix. A
 * PositionCallback is registered, which reports the fix and the dialog back to this listener's
 * activity.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.component.CancellableProgressDialog;

class TrackingStatusClickListener implements View.OnClickListener {
    final TrackingStatusActivity activity;
    
    TrackingStatusClickListener(final TrackingStatusActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        final CancellableProgressDialog dialog = CancellableProgressDialog.showDialog(this.activity, "Updating", "Please wait...", true, true, new ProgressCancelListener(this));
        // The dialog is passed to the callback so the result can check whether the user cancelled
        // and close it.
        MainApp.getPositionManagerService().addListener(new PositionCallback(this, dialog), true);
    }
}
