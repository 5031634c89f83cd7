/*
 * Acts on a position result on the tracking status activity's handler. Nothing happens if the user
 * has cancelled the progress dialog. Otherwise the dialog is closed, and the fix is either
 * submitted or reported as an error.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.position.PositionFix;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;

class PositionResultRunnable implements Runnable
{
    final PositionCallback callback;
    final PositionFix position;
    
    PositionResultRunnable(final PositionCallback callback, final PositionFix position) {
        this.callback = callback;
        this.position = position;
    }
    
    public void run() {
        // The cancelled check keeps a fix that arrives late from showing anything after the user
        // gave up waiting.
        if (!this.callback.progressDialog.isCancelled()) {
            this.callback.progressDialog.dismiss();
            // Only a status of 'G' is submitted. Any other status shows an error, and a fixType of
            // 5 picks the restricted-position message instead of the general one.
            if (this.position.status != 'G') {
                Dialogs.showError(this.callback.parent.activity, (this.position.fixType == 5) ? R.string.position_restricted_error : R.string.no_position_error);
            }
            else {
                DebugLog.log("TSA:Send pos");
                MainApp.getPositionManagerService().submitPosition(this.position);
                // The status display is refreshed after the submit, so it reflects the position
                // just sent.
                this.callback.parent.activity.refreshStatus();
            }
        }
    }
}
