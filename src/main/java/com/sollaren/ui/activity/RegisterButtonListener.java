/*
 * Register button handler for the sign-up dialog that snapshots the seven fields, trimmed, into
 * the activity's signUpForm, runs checks in a fixed order and, at the first failure, shows a
 * missing-info dialog with a message and the failing field's code. When every check passes it
 * submits the form and replaces the activity with MarketingVideoActivity. The dialog is dismissed
 * on every path.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sollaren.mcomet.R;
import com.sollaren.ui.component.RegistrationData;
import com.sollaren.util.MiscUtils;

class RegisterButtonListener implements View.OnClickListener {
    final BaseActivity activity;
    final EditText firstNameField;
    final EditText lastNameField;
    final EditText thirdField;
    final EditText fourthField;
    final EditText emailField;
    final EditText passwordField;
    final EditText confirmPasswordField;
    final AlertDialog dialog;

    RegisterButtonListener(BaseActivity activity, EditText firstNameField, EditText lastNameField, EditText thirdField, EditText fourthField, EditText emailField, EditText passwordField, EditText confirmPasswordField, AlertDialog dialog) {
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
        this.activity.signUpForm = new RegistrationData(this.firstNameField.getText().toString().trim(), this.lastNameField.getText().toString().trim(), this.thirdField.getText().toString().trim(), this.fourthField.getText().toString().trim(), this.emailField.getText().toString().trim(), this.passwordField.getText().toString().trim(), this.confirmPasswordField.getText().toString().trim());
        if(this.activity.isFieldEmpty(this.firstNameField)) {
            // The codes are the field positions shared with FieldValidationListener: 0 first name,
            // 1 last name, 4 email, 5 password, 6 confirm; thirdField and fourthField are not
            // checked here.
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.please_enter_fname), 0);
        } else if(this.activity.isFieldEmpty(this.lastNameField)) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.please_enter_lname), 1);
        } else if(this.activity.isFieldEmpty(this.emailField)) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.please_enter_email), 4);
        } else if(!MiscUtils.isValidEmail(this.emailField.getText().toString().trim())) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.please_enter_valid_email), 4);
        } else if(this.activity.isFieldEmpty(this.passwordField)) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.please_enter_password), 5);
        } else if(this.passwordField.getText().toString().trim().length() < 6) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.password_minimum), 5);
        } else if(this.activity.isFieldEmpty(this.confirmPasswordField)) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.confirm_password), 6);
        } else if(!this.passwordField.getText().toString().trim().equals(this.confirmPasswordField.getText().toString().trim())) {
            this.activity.showMissingInfoDialog(this.activity.getResources().getString(R.string.passwords_unmatched), 6);
        } else {
            // signUpForm was built from the same trimmed values, so the submitted data matches
            // what passed the checks.
            this.activity.signUpForm.submit();
            Intent intent = new Intent(this.activity, MarketingVideoActivity.class);
            // Finishing before starting the video screen keeps this activity off the back stack.
            this.activity.finish();
            this.activity.startActivity(intent);
        }

        this.dialog.dismiss();
    }
}
