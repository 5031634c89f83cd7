/*
 * Handles the cancelling of a seven-field client information dialog. It first saves the trimmed
 * text of all seven fields on the activity as a RegistrationData. It then passes the index of the
 * first empty field to the activity's confirmCancel, and closes the dialog.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sollaren.ui.component.RegistrationData;

class ClientInfoCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;
    final EditText firstText;
    final EditText secondText;
    final EditText thirdText;
    final EditText fourthText;
    final EditText fifthText;
    final EditText sixthText;
    final EditText seventhText;
    final AlertDialog dialog;
    
    ClientInfoCancelListener(final BaseActivity activity, final EditText firstText, final EditText secondText, final EditText thirdText, final EditText fourthText, final EditText fifthText, final EditText sixthText, final EditText seventhText, final AlertDialog dialog) {
        this.activity = activity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.dialog = dialog;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        // The form is saved before the empty checks, so the activity has every field's current
        // text whichever index is chosen.
        this.activity.signUpForm = new RegistrationData(this.firstText.getText().toString().trim(), this.secondText.getText().toString().trim(), this.thirdText.getText().toString().trim(), this.fourthText.getText().toString().trim(), this.fifthText.getText().toString().trim(), this.sixthText.getText().toString().trim(), this.seventhText.getText().toString().trim());
        // Checks run in field order and stop at the first empty one. For example, with the first
        // two fields filled and the third empty, confirmCancel(2) is called.
        if (this.activity.isFieldEmpty(this.firstText)) {
            this.activity.confirmCancel(0);
        }
        else if (this.activity.isFieldEmpty(this.secondText)) {
            this.activity.confirmCancel(1);
        }
        else if (this.activity.isFieldEmpty(this.thirdText)) {
            this.activity.confirmCancel(2);
        }
        else if (this.activity.isFieldEmpty(this.fourthText)) {
            this.activity.confirmCancel(3);
        }
        else if (this.activity.isFieldEmpty(this.fifthText)) {
            this.activity.confirmCancel(4);
        }
        else if (this.activity.isFieldEmpty(this.sixthText)) {
            this.activity.confirmCancel(5);
        }
        else if (this.activity.isFieldEmpty(this.seventhText)) {
            this.activity.confirmCancel(6);
        }
        else {
            this.activity.confirmCancel(0);
        }
        // The dialog is dismissed after confirmCancel returns, whatever index was chosen.
        this.dialog.dismiss();
    }
}
