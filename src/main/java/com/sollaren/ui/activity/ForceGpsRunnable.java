/*
 * Asks the position manager service for an immediate position and then applies hold mode 1. Any
 * exception is logged and not rethrown, so the thread that runs this is unaffected.
 */
package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.DebugLog;

class ForceGpsRunnable implements Runnable {
	final TaskActivity activity;

	ForceGpsRunnable(TaskActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		try {
			MainApp.getPositionManagerService().forceGetPos();
			MainApp.getPositionManagerService().applyHoldMode(1);
		} catch (Exception e) {
			DebugLog.log("Force GPS for task:" + e.toString());
		}
	}
}
