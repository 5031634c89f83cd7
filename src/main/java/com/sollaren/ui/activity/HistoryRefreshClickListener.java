package com.sollaren.ui.activity;

import android.view.View;

/**
 * Click listener asking whether to clear the history
 */
class HistoryRefreshClickListener implements View.OnClickListener {
    /**
     * Does not clear anything itself; it only opens the confirmation dialog.
     */
    final HistoryActivity activity;

    HistoryRefreshClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showClearHistoryDialog();
    }

}
