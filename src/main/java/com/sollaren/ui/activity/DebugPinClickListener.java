/*
 * Checks the PIN typed in the debug dialog and opens the debug options when it matches.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class DebugPinClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;
    final EditText text;

    DebugPinClickListener(DebugActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input is trimmed before the comparison; the dialog is cancelled on both paths, and a
        // wrong code only shows a long toast.
        String pin = text.getText().toString().trim();
        if (pin.equals("8910")) {
            dialog.cancel();
            activity.showDebugOptions();
        } else {
            dialog.cancel();
            Toast.makeText(activity, "Incorrect PIN code", Toast.LENGTH_LONG).show();
        }
    }
}
