/*
 * Handles a main-menu broadcast on the activity's handler. A terminate action closes the menu and
 * shuts down the application. Any other action refreshes the menu buttons and, for new orders or
 * new messages, shows a short toast.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;

class MainMenuBroadcastRunnable implements Runnable {
    final MainMenuReceiver aReceiver;
    final Intent intent;

    MainMenuBroadcastRunnable(MainMenuReceiver receiver, Intent intent) {
        aReceiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent must carry an action, since equals is called on it directly.
        if (intent.getAction().equals("com.sollaren.mcomet.TERMINATE")) {
            DebugLog.logDebugTagged(getClass().getName(), "Received terminate broadcast");
            // finish runs before terminate2, which receives the application fetched from this
            // activity.
            aReceiver.activity.finish();
            MainApp.terminate2(aReceiver.activity.getApplication());
        } else {
            // Buttons refresh for every non-terminate action, including those that show no toast.
            aReceiver.activity.refreshButtons();

            if (intent.getAction().equals("com.sollaren.mcomet.OrderUpdater.NEW_ORDERS")) {
                Toast.makeText(aReceiver.activity, R.string.new_orders_received, Toast.LENGTH_SHORT).show();
            }
            if (intent.getAction().equals("com.sollaren.mcomet.MessagesUpdatger.NEW_MESSAGES")) {
                Toast.makeText(aReceiver.activity, R.string.new_messages_received, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
