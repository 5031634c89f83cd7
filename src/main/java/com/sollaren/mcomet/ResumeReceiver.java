/*
 * Handles the RESUME broadcast sent from the panic-resume notification: it cancels the pending
 * resume timer and notification, then clears the resume alert.
 */
package com.sollaren.mcomet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.ui.Dialogs;

class ResumeReceiver extends BroadcastReceiver {
    final PanicEventHandler panicHandler;

    ResumeReceiver(PanicEventHandler panicHandler) {
        super();
        this.panicHandler = panicHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        panicHandler.cancelResume();
        Dialogs.clearResumeAlert(context);
    }
}
