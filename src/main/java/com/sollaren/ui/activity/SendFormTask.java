/*
 * Sends the task form in the background while a "Sending form" progress dialog is shown. On
 * completion the dialog is closed. Then either an error is shown, or, for a new form, a
 * SaveFormTask is chained to save it under the given name.
 */
package com.sollaren.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sollaren.ui.Dialogs;

class SendFormTask extends AsyncTask<SaveFormParams, Void, String> {
    final TaskActivity activity;
    /**
     * Reset in onPreExecute, then filled from the parameters in the background step and read again
     * in showResult.
     */
    boolean createNew;
    String formName;
    
    SendFormTask(final TaskActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Returns null on success and an error text on failure. For example, a message of "no error"
     * gives null, a null or empty message gives the exception's toString(), and any other message
     * is returned as is.
     */
    protected String sendForm(final SaveFormParams... array) {
        this.createNew = array[0].createNew;
        this.formName = array[0].formName;
        try {
            this.activity.saveAndSend(false, this.createNew, this.formName);
            return null;
        }
        catch (Exception ex) {
            final String message = ex.getMessage();
            if (message != null && message.length() != 0) {
                if (!message.equals("no error")) {
                    return message;
                }
            }
            else {
                return ex.toString();
            }
            return null;
        }
    }
    
    protected void showResult(final String s) {
        // The dialog is only dismissed if it is still showing and the activity is not finishing.
        if (!this.activity.isFinishing() && this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        if (s != null) {
            // An error text of "auto capture error" is not shown in a dialog.
            if (!s.equals("auto capture error")) {
                Dialogs.showError(this.activity, s);
            }
        }
        else if (this.createNew) {
            // The save only follows a successful send of a new form; the chained SaveFormTask has
            // backupDb false, so it finishes the task.
            new SaveFormTask(this.activity).execute(new SaveFormParams[] { new SaveFormParams(this.activity, this.createNew, this.formName, false) });
        }
    }
    
    @Override
    protected String doInBackground(final SaveFormParams... params) {
        return this.sendForm(params);
    }
    
    @Override
    protected void onPostExecute(final String result) {
        this.showResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        if (!this.activity.isFinishing()) {
            this.activity.progressDialog = ProgressDialog.show(this.activity, null, "Sending form");
        }
        this.createNew = false;
        this.formName = null;
    }
}
