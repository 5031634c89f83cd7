/*
 * Handles the debug server choice list by switching the stored URL and refreshing how it is shown.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.data.UrlStore;

class DebugOptionClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

    DebugOptionClickListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 picks the default URL and 1 the QA URL; any other index opens the dialog for
        // typing a URL by hand.
        if (which == 0) {
            UrlStore.getInstance().useDefaultUrl();
            activity.refreshUrl();
        } else if (which == 1) {
            UrlStore.getInstance().useQaUrl();
            activity.refreshUrl();
        } else {
            activity.showUrlInputDialog();
        }
    }
}
