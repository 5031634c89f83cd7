/*
 * Closes the given alert dialog when the view it is attached to is clicked; the activity reference
 * is only stored.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
    final TaskActivity activity;
    final AlertDialog dialog;
    
    DismissOnClickListener(final TaskActivity activity, final AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.dismiss();
    }
}
