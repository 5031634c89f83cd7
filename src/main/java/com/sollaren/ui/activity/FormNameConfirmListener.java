/*
 * Confirms the name typed for a form. A blank name leaves the dialog open and shows a toast so the
 * user can try again. Otherwise the form is sent or saved on a background task under that name,
 * and the dialog is closed.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class FormNameConfirmListener implements View.OnClickListener {
    final TaskActivity activity;
    final EditText nameField;
    final boolean createNew;
    final AlertDialog dialog;
    
    FormNameConfirmListener(final TaskActivity activity, final EditText nameField, final boolean createNew, final AlertDialog dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.createNew = createNew;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        // Only the trimmed length is checked, but the untrimmed text is passed on. For example, "
        // " is rejected, while " Job A " is used with its spaces.
        if (this.nameField.getText().toString().trim().length() > 0) {
            if (this.createNew) {
                // When creating a new form, the form is sent first; SendFormTask then starts a
                // SaveFormTask itself if the send succeeds.
                new SendFormTask(this.activity).execute(new SaveFormParams[] { new SaveFormParams(this.activity, true, this.nameField.getText().toString(), false) });
            }
            else {
                new SaveFormTask(this.activity).execute(new SaveFormParams[] { new SaveFormParams(this.activity, false, this.nameField.getText().toString(), false) });
            }
            this.dialog.dismiss();
        }
        else {
            Toast.makeText(this.activity.getApplicationContext(), "Please enter a valid form name", Toast.LENGTH_SHORT).show();
        }
    }
}
