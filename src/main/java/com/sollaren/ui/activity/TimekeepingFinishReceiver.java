/*
 * Finishes the timekeeping activity when any broadcast it is registered for arrives. The finish is
 * posted to the activity's handler rather than called inside onReceive.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimekeepingFinishReceiver extends BroadcastReceiver
{
    final TimekeepingActivity activity;
    
    TimekeepingFinishReceiver(final TimekeepingActivity activity) {
        this.activity = activity;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        this.activity.handler.post(new ReceiverFinishRunnable(this));
    }
}
