/*
 * Click callback for a HistoryActivity dialog that ignores the pressed button index and changes
 * neither history nor settings.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

/**
 * No-op click listener for history dialog.
 */
class HistoryNoOpClickListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;

    HistoryNoOpClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
