/*
 * Checks the account and user numbers typed on the setup screen and starts a setup request with
 * the update service. The device id is the phone number when both fields are empty, or "account
 * user" otherwise. If the id differs from a stored one while saved field values exist, a
 * confirmation dialog runs SetupSaveRetryRunnable or SetupDiscardRunnable. Otherwise the settings
 * are written and a cancellable progress dialog is shown. An update job is then enqueued with a
 * SetupUpdateCallback, which reports results back through the activity's handler.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.FieldValueStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

class SetupSubmitListener implements View.OnClickListener {
    final SetupActivity activity;

    SetupSubmitListener(SetupActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (view == this.activity.doneButton) {
            // Only the real done button is made unclickable. A call with a null view, as from
            // SetupSaveRetryRunnable, leaves the button as it is.
            this.activity.doneButton.setClickable(false);
        }

        String accountNumber = this.activity.accountNumber.getText().toString().trim();
        String userNumber = this.activity.userNumber.getText().toString().trim();

        // Filling exactly one of the two fields is an error. Leaving both empty selects
        // phone-number setup, and filling both selects account setup.
        if ((accountNumber.length() == 0) && (userNumber.length() > 0)) {
            Dialogs.showMessage(this.activity, R.string.missing_account_num_error);
            this.activity.bindButtons();
        }
        else if ((userNumber.length() == 0) && (accountNumber.length() > 0)) {
            Dialogs.showMessage(this.activity, R.string.missing_user_num_error);
            this.activity.bindButtons();
        }
        else {
            String progressMessage;
            String deviceId;

            if ((accountNumber.length() == 0) && (userNumber.length() == 0)) {
                // Phone-number setup needs a phone number from the device, and without one the
                // submission stops here.
                if (MiscUtils.getPhoneNumber().length() == 0) {
                    Dialogs.showMessage(this.activity, R.string.no_ptn_error);
                    this.activity.bindButtons();

                    return;
                }
                else {
                    progressMessage = this.activity.getString(R.string.request_setup_ptn);
                    deviceId = MiscUtils.getPhoneNumber();
                }
            }
            else {
                progressMessage = this.activity.getString(R.string.request_setup_avn);
                // Example: account "1234" and user "56" give the device id "1234 56".
                deviceId = accountNumber + " " + userNumber;
            }

            // Only a change from a non-empty stored id counts. On first setup, when the stored id
            // is empty, nothing is cleared and no confirmation appears.
            if ((this.activity.deviceId.length() > 0) && !this.activity.deviceId.equals(deviceId)) {
                ConfirmationStore.getInstance().clearAll();

                // The dialog appears only while eulaAccepted is false and saved field values
                // exist. After SetupSaveRetryRunnable sets the flag, the next pass goes to the
                // else branch.
                if ((!this.activity.eulaAccepted) && (!FieldValueStore.records.isEmpty())) {
                    Dialogs.showConfirm(this.activity, R.string.setup_saved_data, new SetupSaveRetryRunnable(this), new SetupDiscardRunnable(this));

                    return;
                }
                else {
                    this.activity.eulaAccepted = true;
                }
            }

            // The flag is consumed here and reset to false, so each acceptance covers one
            // submission. hasPendingSetup stays true and is passed to enqueue.
            if (this.activity.eulaAccepted) {
                this.activity.hasPendingSetup = true;

                this.activity.settings.setString("dev_info", "");

                DebugLog.logVerbose(this.activity.deviceId + "->" + deviceId);
                this.activity.eulaAccepted = false;
            }

            if ((accountNumber.length() == 0) && (userNumber.length() == 0)) {
                // use_ptn records the chosen mode: 1 means phone-number setup and 0 means account
                // and user numbers.
                this.activity.settings.setInt("use_ptn", 1);
            }
            else {
                this.activity.settings.setInt("use_ptn", 0);
            }

            this.activity.settings.isStatusSet(32);
            Dialogs.setProgressVisible(this.activity, false);
            this.activity.settings.setString("account_num", accountNumber);
            this.activity.settings.setString("user_num", userNumber);

            this.activity.settings.setString("anm", "");
            this.activity.settings.setString("unm", "");

            CancellableProgressDialog progressDialog = CancellableProgressDialog.showDialog(this.activity, progressMessage, this.activity.getString(R.string.please_wait), true, true, new SetupRequestCancelListener(this));

            // Set the retry count
            this.activity.retryCount = 0;
            // The callback is kept on the activity and carries this progress dialog, so results of
            // the request can be tied to it.
            this.activity.updateChecker = new SetupUpdateCallback(this, progressDialog);

            // Check for updates now.
            MainApp.getUpdateService().enqueue(1, this.activity.hasPendingSetup, this.activity.updateChecker);
            this.activity.handler.postDelayed(new DelayedStartRunnable(this), 500);
        }
    }
}
