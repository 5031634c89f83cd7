/*
 * Reloads the current order when a broadcast arrives. onReceive posts a ReceiverRefreshRunnable
 * with zero delay, so loadOrder runs from the activity handler's queue instead of inside
 * onReceive.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReadOrderReceiver extends BroadcastReceiver {
    final ReadOrderActivity activity;

    ReadOrderReceiver(ReadOrderActivity readOrderActivity) {
        this.activity = readOrderActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.handler.postDelayed(new ReceiverRefreshRunnable(this), 0);
    }
}
