/*
 * Broadcast receiver tied to an activity that shows a blocking alert when it gets the
 * worker-status expired action and dismisses that alert on any other action it receives; the
 * alert's OK button sends a check-in broadcast through WorkerCheckinListener.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.mcomet.R;

class BaseActivityStatusReceiver extends BroadcastReceiver {
    final BaseActivity activity;
    /**
     * The alert now on screen, kept so a later broadcast with another action can dismiss it; null
     * when none is shown.
     */
    AlertDialog dialog = null;

    BaseActivityStatusReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.sollaren.mcomet.WorkerStatusStore.EXPIRED")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.worker_status);
            builder.setMessage(intent.getStringExtra("message"));
            builder.setPositiveButton("OK", new WorkerCheckinListener(this));
            this.dialog = builder.show();
        } else if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }
}
