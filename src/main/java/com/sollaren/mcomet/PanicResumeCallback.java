/*
 * Timer callback for the "PANIC_RESUME" timer that PanicEventHandler.scheduleResume arms. Each
 * tick replaces notification 4 with a panic-resume notice whose tap broadcasts the RESUME action
 * to ResumeReceiver. It then asks for the same named timer again with 30 and reports true.
 */
package com.sollaren.mcomet;

import android.app.PendingIntent;
import android.content.Intent;

import com.sollaren.ui.Dialogs;
import com.sollaren.util.TimerCallback;

class PanicResumeCallback implements TimerCallback {
    final PanicEventHandler panicHandler;

    PanicResumeCallback(PanicEventHandler panicHandler) {
        super();
        this.panicHandler = panicHandler;
    }

    @Override
    public boolean onTick() {
        final Intent resumeIntent = new Intent("com.sollaren.mcomet.PanicEventHandler.RESUME");
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for this action before the new one
        // is created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainApp.getAppContext(),
                0, resumeIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Dialogs.cancelNotification(4);
        Dialogs.showNotification(4, pendingIntent, R.drawable.icon, R.string.panic_resume, null);
        MainApp.getUtilityTimerService().scheduleTimer("PANIC_RESUME", 30);
        return true;
    }
}
