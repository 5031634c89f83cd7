/*
 * Cancel callback for a HistoryActivity dialog whose body is empty, so cancelling leaves the
 * history store and settings untouched.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

/**
 * No-op cancel listener for history dialog.
 */
class HistoryCancelListener implements DialogInterface.OnCancelListener {
    final HistoryActivity activity;

    HistoryCancelListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
