/*
 * Button click handler for the contact dialog that follows the same steps as
 * ContactCancelListener: it snapshots the six fields, untrimmed, into the activity's suiteRequest,
 * calls confirmCancel with the code of the first empty field among first name, last name, email
 * and phone, or 4 when all are filled, and dismisses the dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sollaren.ui.component.ContactDetails;

class ContactValidateListener implements View.OnClickListener {
    final BaseActivity activity;
    final EditText firstNameField;
    final EditText lastNameField;
    final EditText thirdField;
    final EditText emailField;
    final EditText phoneField;
    final EditText fourthField;
    final AlertDialog dialog;

    ContactValidateListener(BaseActivity activity, EditText firstNameField, EditText lastNameField, EditText thirdField, EditText emailField, EditText phoneField, EditText fourthField, AlertDialog dialog) {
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
    public void onClick(View view) {
        // thirdField and fourthField are stored here but play no part in choosing the code.
        this.activity.suiteRequest = new ContactDetails(this.firstNameField.getText().toString(), this.lastNameField.getText().toString(), this.thirdField.getText().toString(), this.emailField.getText().toString(), this.phoneField.getText().toString(), this.fourthField.getText().toString());
        if(this.activity.isFieldEmpty(this.firstNameField)) {
            // Codes follow check order, not field order: an empty email gives 2 even though
            // thirdField comes before it in the constructor.
            this.activity.confirmCancel(0);
        } else if(this.activity.isFieldEmpty(this.lastNameField)) {
            this.activity.confirmCancel(1);
        } else if(this.activity.isFieldEmpty(this.emailField)) {
            this.activity.confirmCancel(2);
        } else if(this.activity.isFieldEmpty(this.phoneField)) {
            this.activity.confirmCancel(3);
        } else {
            this.activity.confirmCancel(4);
        }

        this.dialog.dismiss();
    }
}
