/*
 * Dialog button handler for the setup screen. It sets the app's clocked-in state to true when
 * isCmwEnabled(8) is false, and to false when it is true. Then it runs the setup screen's done
 * handler as if the done button had been pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.MainApp;

class PtnToggleListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;

    PtnToggleListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!this.activity.settings.isCmwEnabled(8)) {
            MainApp.setClockedIn(true);
            this.activity.doneListener.onClick(this.activity.doneButton);
        }
        else {
            MainApp.setClockedIn(false);
            this.activity.doneListener.onClick(this.activity.doneButton);
        }
    }
}
