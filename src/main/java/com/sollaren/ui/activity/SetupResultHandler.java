/*
 * Handles a setup result on the UI thread. Nothing happens once the progress dialog is cancelled.
 * Result -2 is retried after two seconds, up to maxRetries times. Result 0 finishes setup, and any
 * other code either still finishes a first-time setup or shows an error. The SetupActivity reached
 * through owner.submit keeps retryCount across retries.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;

class SetupResultHandler implements Runnable {
	final SetupUpdateCallback owner;
	final int resultCode;
	final String message;

	SetupResultHandler(SetupUpdateCallback parent, int rc, String message) {
		owner = parent;
		resultCode = rc;
		this.message = message;
	}

	@Override
	public void run() {
		if (owner.dialog.isCancelled()) {
			return;
		}
		// retryCount is compared before it is incremented, so with a maxRetries of 3 the counts 0,
		// 1 and 2 retry, and a fourth -2 falls through to the error path.
		if (resultCode == -2 && owner.submit.activity.retryCount < SetupActivity.maxRetries) {
			owner.submit.activity.retryCount++;
			DebugLog.log(String.format("Setup retry %d", owner.submit.activity.retryCount));
			owner.submit.activity.handler.postDelayed(new SetupRetryRunnable(this), 2000L);
			return;
		}

		owner.dialog.dismiss();
		if (resultCode == 0) {
			com.crashlytics.android.Crashlytics.setUserIdentifier(owner.submit.activity.settings.getString("user_id"));
			owner.submit.activity.finishSetup(owner.submit.activity.firstTime);
		}
		else {
			// On a first run with status flag 32 set, any failure whose message lacks ACCESS
			// DENIED still finishes setup.
			if (owner.submit.activity.firstTime && owner.submit.activity.settings.isStatusSet(32)
					&& !message.contains("ACCESS DENIED")) {
				owner.submit.activity.finishSetup(true);
			}
			else {
				Dialogs.signalError(MainApp.getAppContext());
				// When use_ptn is 1, a fixed manual-setup message replaces the returned text,
				// unless the failure was the network-unavailable message.
				if (owner.submit.activity.settings.getInt("use_ptn") == 1
						&& !message.contains("Network Connection Not Available: Please try again later.")) {
					Dialogs.showMessage(owner.submit.activity,
							"Automatic setup using the phone number failed. Please perform a manual setup using your setup credentials.");
				}
				else
					Dialogs.showMessage(owner.submit.activity, message);
				owner.submit.activity.bindButtons();
			}
		}
	}
}
