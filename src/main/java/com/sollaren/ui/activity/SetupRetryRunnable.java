/*
 * Unless the setup dialog was cancelled during the delay, queues another update on the update
 * service with 1L, the activity's hasPendingSetup flag and its updateChecker.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;

class SetupRetryRunnable implements Runnable {
	final SetupResultHandler parent;

	SetupRetryRunnable(SetupResultHandler setupResultHandler) {
		parent = setupResultHandler;
	}

	@Override
	public void run() {
		if (!parent.owner.dialog.isCancelled()) {
			MainApp.getUpdateService().enqueue(1L, parent.owner.submit.activity.hasPendingSetup,
					parent.owner.submit.activity.updateChecker);
		}
	}
}
