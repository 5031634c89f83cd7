/*
 * Receives worker status broadcasts for a list screen and shows or dismisses the expired status
 * dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.mcomet.R;

class WorkerStatusReceiver extends BroadcastReceiver {
    final BaseListActivity activity;
    AlertDialog dialog = null;

    WorkerStatusReceiver(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An EXPIRED action shows a dialog that cannot be cancelled, with the intent's message and
        // an OK button that sends CHECKIN.
        if (intent.getAction().equals("com.sollaren.mcomet.WorkerStatusStore.EXPIRED")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.worker_status);
            builder.setMessage(intent.getStringExtra("message"));
            builder.setPositiveButton("OK",
                    new WorkerCheckinClickListener(this));
            dialog = builder.show();
        } else if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
