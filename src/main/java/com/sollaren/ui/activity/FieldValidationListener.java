/*
 * Click handler that snapshots seven registration fields, trimmed, into the activity's signUpForm
 * as RegistrationData, then calls confirmCancel with the code of the first empty field and
 * dismisses the dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sollaren.ui.component.RegistrationData;

class FieldValidationListener implements View.OnClickListener {
    final BaseActivity activity;
    final EditText firstNameField;
    final EditText lastNameField;
    final EditText thirdField;
    final EditText fourthField;
    final EditText emailField;
    final EditText passwordField;
    final EditText confirmPasswordField;
    final AlertDialog dialog;

    FieldValidationListener(BaseActivity activity, EditText firstNameField, EditText lastNameField, EditText thirdField, EditText fourthField, EditText emailField, EditText passwordField, EditText confirmPasswordField, AlertDialog dialog) {
        this.activity = activity;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Trimming happens only in this snapshot; the emptiness checks below read the EditText
        // fields themselves through isFieldEmpty.
        this.activity.signUpForm = new RegistrationData(this.firstNameField.getText().toString().trim(), this.lastNameField.getText().toString().trim(), this.thirdField.getText().toString().trim(), this.fourthField.getText().toString().trim(), this.emailField.getText().toString().trim(), this.passwordField.getText().toString().trim(), this.confirmPasswordField.getText().toString().trim());
        // Fields are checked in form order, and the code is the field's position: first name 0,
        // last name 1, thirdField 2, fourthField 3, email 4, password 5, confirm password 6. The
        // email, password and confirm codes equal those RegisterButtonListener passes to
        // showMissingInfoDialog.
        if(this.activity.isFieldEmpty(this.firstNameField)) {
            this.activity.confirmCancel(0);
        } else if(this.activity.isFieldEmpty(this.lastNameField)) {
            this.activity.confirmCancel(1);
        } else if(this.activity.isFieldEmpty(this.thirdField)) {
            this.activity.confirmCancel(2);
        } else if(this.activity.isFieldEmpty(this.fourthField)) {
            this.activity.confirmCancel(3);
        } else if(this.activity.isFieldEmpty(this.emailField)) {
            this.activity.confirmCancel(4);
        } else if(this.activity.isFieldEmpty(this.passwordField)) {
            // For example, with every field filled except the password, the first five checks pass
            // and code 5 is passed.
            this.activity.confirmCancel(5);
        } else if(this.activity.isFieldEmpty(this.confirmPasswordField)) {
            this.activity.confirmCancel(6);
        } else {
            this.activity.confirmCancel(0);
        }

        // Dismissal happens after confirmCancel, whichever code was chosen.
        this.dialog.dismiss();
    }
}
