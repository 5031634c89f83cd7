/*
 * Handles a two-item choice dialog for LogInOutActivity. Item 0 sets up foreground dispatch and
 * item 1 finishes and opens timekeeping with false; any other index does nothing.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class LogInOutDialogListener implements DialogInterface.OnClickListener {
    final LogInOutActivity activity;

    LogInOutDialogListener(LogInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.setUpForegroundDispatch();
                return;
            case 1:
                activity.finishAndOpenTimekeeping(false);
                return;
        }

    }
}
