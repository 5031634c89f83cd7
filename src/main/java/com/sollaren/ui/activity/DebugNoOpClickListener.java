/*
 * Dialog button handler that does nothing; an AlertDialog button still dismisses the dialog after
 * its handler runs.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DebugNoOpClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

    DebugNoOpClickListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
