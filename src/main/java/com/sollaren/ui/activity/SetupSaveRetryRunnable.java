/*
 * The keep choice of the saved-data confirmation. It marks the EULA accepted and re-runs the
 * submit handler with a null view, so the second pass skips the dialog.
 */
package com.sollaren.ui.activity;

class SetupSaveRetryRunnable implements Runnable {
    final SetupSubmitListener submit;

    SetupSaveRetryRunnable(SetupSubmitListener setupSubmitListener) {
        this.submit = setupSubmitListener;
    }

    public void run() {
        this.submit.activity.eulaAccepted = true;
        this.submit.activity.doneListener.onClick(null);
    }
}
