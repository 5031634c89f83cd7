/*
 * Dialog button handler for ArchivedFormsActivity that closes its dialog, whichever button index
 * was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ArchivedFormsDismissListener implements DialogInterface.OnClickListener {
    final ArchivedFormsActivity activity;

    ArchivedFormsDismissListener(ArchivedFormsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
