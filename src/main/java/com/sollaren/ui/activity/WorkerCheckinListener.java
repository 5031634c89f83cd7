/*
 * OK-button listener for the expiry alert that sends the worker-status check-in action, using the
 * receiver's activity as the context for the broadcast.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.Broadcasts;

class WorkerCheckinListener implements DialogInterface.OnClickListener {
    final BaseActivityStatusReceiver receiver;

    WorkerCheckinListener(BaseActivityStatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Broadcasts.sendAction(this.receiver.activity, "com.sollaren.mcomet.WorkerStatusStore.CHECKIN");
    }
}
