/*
 * Focuses the account number field. On a first run it then shows the data EULA when status flag 32
 * is unset, and otherwise runs the Done listener; on later runs it checks that GPS is enabled. A
 * first run with flag 32 set, setup in progress and forms unlocked also moves the task to the
 * background.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.DebugLog;

class SetupResumeRunnable implements Runnable {
	final SetupActivity activity;

	SetupResumeRunnable(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void run() {
		activity.accountNumber.requestFocus();
		SetupActivity setup = activity;
		if (setup.firstTime && !setup.settings.isStatusSet(32)) {
			setup.showDataEula();
		}
		else if (setup.firstTime) {
			activity.doneListener.onClick(activity.doneButton);
		}
		else {
			setup.checkGpsEnabled();
		}

		// Send task to background
		if (!MainApp.formsLocked && MainApp.setupInProgress && activity.firstTime && activity.settings.isStatusSet(32)) {
			DebugLog.log("Suspending to background");
			activity.moveTaskToBack(true);
		}
	}
}
