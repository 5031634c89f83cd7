package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.data.PinCodeStore;
import com.sollaren.mcomet.MainApp;

class SetupRequestCancelListener implements DialogInterface.OnCancelListener {
    final SetupSubmitListener submit;

    SetupRequestCancelListener(SetupSubmitListener setupSubmitListener) {
        this.submit = setupSubmitListener;
    }

    /**
     * Cancelling stops update check 1. On a first run with a stored SETUP pin, the setup screen
     * closes rather than staying open.
     */
    public void onCancel(DialogInterface dialog) {
        MainApp.getUpdateService().cancel(1);

        // Close the setup screen if a setup pin is stored and this is the first run.
        PinCodeStore table3 = PinCodeStore.getInstance();
        String setupPin = table3.getPin("SETUP");
        if ((setupPin != null) && (setupPin.length() > 0) && (this.submit.activity.firstTime)) {
            this.submit.activity.finish();
        }
    }
}
