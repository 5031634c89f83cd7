/*
 * Resets the activity's nodeCount to zero when a dialog is cancelled, the same reset the image
 * dialog click handlers perform.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BaseFieldsActivity activity;

    DialogCancelListener(BaseFieldsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.nodeCount = 0;
    }
}
