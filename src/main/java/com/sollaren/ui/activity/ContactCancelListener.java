/*
 * On dialog cancel, copies the six contact fields, untrimmed, into the activity's suiteRequest,
 * then calls confirmCancel with a code for the first empty required field and dismisses the
 * dialog. The required fields are checked in the order first name, last name, email and phone;
 * thirdField and fourthField are copied but never checked.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sollaren.ui.component.ContactDetails;

class ContactCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;
    final EditText firstNameField;
    final EditText lastNameField;
    final EditText thirdField;
    final EditText emailField;
    final EditText phoneField;
    final EditText fourthField;
    final AlertDialog dialog;

    ContactCancelListener(BaseActivity activity, EditText firstNameField, EditText lastNameField, EditText thirdField, EditText emailField, EditText phoneField, EditText fourthField, AlertDialog dialog) {
        this.activity = activity;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.thirdField = thirdField;
        this.emailField = emailField;
        this.phoneField = phoneField;
        this.fourthField = fourthField;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The snapshot is taken before the checks so the typed values stay on the activity after
        // the dialog is dismissed.
        this.activity.suiteRequest = new ContactDetails(this.firstNameField.getText().toString(), this.lastNameField.getText().toString(), this.thirdField.getText().toString(), this.emailField.getText().toString(), this.phoneField.getText().toString(), this.fourthField.getText().toString());
        if(this.activity.isFieldEmpty(this.firstNameField)) {
            this.activity.confirmCancel(0);
        } else if(this.activity.isFieldEmpty(this.lastNameField)) {
            this.activity.confirmCancel(1);
        } else if(this.activity.isFieldEmpty(this.emailField)) {
            this.activity.confirmCancel(2);
        } else if(this.activity.isFieldEmpty(this.phoneField)) {
            this.activity.confirmCancel(3);
        } else {
            // Code 4 means all four checked fields are filled; for example, filled names with an
            // empty email give code 2.
            this.activity.confirmCancel(4);
        }

        this.dialog.dismiss();
    }
}
