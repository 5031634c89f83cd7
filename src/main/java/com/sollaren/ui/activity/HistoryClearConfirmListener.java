/*
 * Handles the confirming button of the clear-history dialog: it wipes the store, redraws the list
 * and then confirms with a short toast.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sollaren.mcomet.R;

/**
 * Clears the stored history and refreshes the list
 */
class HistoryClearConfirmListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;

    HistoryClearConfirmListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing must come before refreshList, so the redrawn list reads the emptied store.
        activity.historyStore.clearAll();
        activity.refreshList();
        // The toast uses the application context, while its text is resolved through the
        // activity's resources.
        Toast.makeText(activity.getApplicationContext(),
                activity.getResources().getString(R.string.history_cleared),
                Toast.LENGTH_SHORT).show();
    }
}
