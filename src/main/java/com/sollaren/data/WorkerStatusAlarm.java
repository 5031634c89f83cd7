/*
 * Timer callback for a worker status repeat. Each tick shows a check-in notification whose tap
 * sends the CHECKIN broadcast. While the status timer still has time left, it also broadcasts
 * EXPIRED with the message and starts a 30-unit nag timer that calls this same object again.
 */
package com.sollaren.data;

import android.app.PendingIntent;
import android.content.Intent;

import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.TimerCallback;
import com.sollaren.util.UtilityTimerService;

final class WorkerStatusAlarm implements TimerCallback {

    final long statusId;
    final UtilityTimerService service;

    WorkerStatusAlarm(long id, UtilityTimerService s) {
        statusId = id;
        service = s;
    }

    @Override
    public boolean onTick() {
        boolean retval = false;

        Intent checkInIntent = new Intent("com.sollaren.mcomet.WorkerStatusStore.CHECKIN");

        PendingIntent pIntent = PendingIntent.getBroadcast(MainApp.getAppContext(),
                0, checkInIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String checkinMsg = String.format(MainApp.getAppContext().getResources().getString(R.string.worker_status_checkin),
                new Object[]{WorkerStatusStore.findStatus(statusId).name,
                        WorkerStatusStore.findStatus(statusId).repeatTimer});

        // Notification 3 is cancelled before it is shown again, so each tick replaces the earlier
        // check-in notice.
        Dialogs.cancelNotification(3L);
        Dialogs.showNotification(3, pIntent, R.drawable.icon, 0, checkinMsg);
        // Returns false after starting the nag timer, and true when the status timer has no time
        // remaining.
        if (service.getTimeRemaining("status timer") > 0) {
            Intent expiredIntent = new Intent("com.sollaren.mcomet.WorkerStatusStore.EXPIRED");
            expiredIntent.putExtra("message", checkinMsg);
            Broadcasts.sendBroadcast(expiredIntent);

            service.startTimer("nag status timer", 30, true, this);
        } else {
            retval = true;
        }

        return retval;
    }
}
