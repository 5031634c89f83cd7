/*
 * The discard choice of the saved-data confirmation in SetupSubmitListener. It clears eulaAccepted
 * and re-binds the setup buttons so the user can submit again.
 */
package com.sollaren.ui.activity;

class SetupDiscardRunnable implements Runnable {
    final SetupSubmitListener submit;

    SetupDiscardRunnable(SetupSubmitListener setupSubmitListener) {
        this.submit = setupSubmitListener;
    }

    public void run() {
        this.submit.activity.eulaAccepted = false;
        this.submit.activity.bindButtons();
    }
}
