/*
 * Submit handler for the contact dialog that stores the six field values in the activity's
 * suiteRequest, then either prompts for the first empty required field or sends the request and
 * shows the submitted notice. Required fields are checked in the order first name, last name,
 * email and phone; thirdField and fourthField are never checked. The dialog is dismissed in every
 * branch, including after a prompt is shown.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sollaren.mcomet.R;
import com.sollaren.ui.component.ContactDetails;

class ContactSubmitListener implements View.OnClickListener {
    final BaseActivity activity;
    final EditText firstNameField;
    final EditText lastNameField;
    final EditText thirdField;
    final EditText emailField;
    final EditText phoneField;
    final EditText fourthField;
    final AlertDialog dialog;

    ContactSubmitListener(BaseActivity activity, EditText firstNameField, EditText lastNameField, EditText thirdField, EditText emailField, EditText phoneField, EditText fourthField, AlertDialog dialog) {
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
        this.activity.suiteRequest = new ContactDetails(this.firstNameField.getText().toString(), this.lastNameField.getText().toString(), this.thirdField.getText().toString(), this.emailField.getText().toString(), this.phoneField.getText().toString(), this.fourthField.getText().toString());
        if(this.activity.isFieldEmpty(this.firstNameField)) {
            // The second argument is the field code, 0 to 3, matching the codes
            // ContactCancelListener passes to confirmCancel; for example, an empty last name gives
            // the last-name string and code 1.
            this.activity.showPleaseEnterDialog(this.activity.getResources().getString(R.string.your_first_name), 0);
        } else if(this.activity.isFieldEmpty(this.lastNameField)) {
            this.activity.showPleaseEnterDialog(this.activity.getResources().getString(R.string.your_last_name), 1);
        } else if(this.activity.isFieldEmpty(this.emailField)) {
            this.activity.showPleaseEnterDialog(this.activity.getResources().getString(R.string.a_contact_email), 2);
        } else if(this.activity.isFieldEmpty(this.phoneField)) {
            this.activity.showPleaseEnterDialog(this.activity.getResources().getString(R.string.a_contact_phone), 3);
        } else {
            // The request passed on is the snapshot made above, so it holds the values exactly as
            // typed, without trimming.
            this.activity.submitSignUpRequest(this.activity.suiteRequest);
            this.activity.showRequestSubmittedDialog(false);
        }

        this.dialog.dismiss();
    }
}
