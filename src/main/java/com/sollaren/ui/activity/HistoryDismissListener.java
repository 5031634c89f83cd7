/*
 * Button handler for a HistoryActivity dialog whose body is empty; pressing the button changes no
 * history state.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class HistoryDismissListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;

    HistoryDismissListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
