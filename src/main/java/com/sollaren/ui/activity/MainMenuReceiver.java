/*
 * Broadcast receiver for the main menu that posts each intent to the activity's handler with a 1
 * ms delay. The work therefore runs on that handler's thread after onReceive returns.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainMenuReceiver extends BroadcastReceiver {
    final MainMenuActivity activity;

    MainMenuReceiver(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handler.postDelayed(new MainMenuBroadcastRunnable(this, intent), 1L);
    }
}
