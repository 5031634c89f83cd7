/*
 * Button handler for the expired worker status dialog: any button sends the CHECKIN broadcast
 * action, using the receiver's activity as context.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.Broadcasts;

class WorkerCheckinClickListener implements DialogInterface.OnClickListener {
    final WorkerStatusReceiver receiver;

    WorkerCheckinClickListener(WorkerStatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Broadcasts.sendAction(receiver.activity, "com.sollaren.mcomet.WorkerStatusStore.CHECKIN");
    }
}
