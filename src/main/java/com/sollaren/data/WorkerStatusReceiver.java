/*
 * Handles the CHECKIN broadcast sent from the check-in notification: it clears that notification,
 * restarts the status timer, and sends an automatic task record, logging any failure instead of
 * throwing it.
 */
package com.sollaren.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.ui.Dialogs;
import com.sollaren.ui.activity.TaskActivity;
import com.sollaren.util.DebugLog;

class WorkerStatusReceiver extends BroadcastReceiver {

    final WorkerStatusStore store;

    WorkerStatusReceiver(WorkerStatusStore d) {
        store = d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Dialogs.cancelNotification(3L);

        WorkerStatusStore.scheduleStatusTimer();

        try {
            TaskActivity.sendTaskRecord(null, 12, new StringBuffer(), false, "", true, false, false, null, null);
        } catch (Exception e) {
            DebugLog.log("Failed to sent automatic WS update: " + e.getMessage());
        }
    }
}
