/*
 * Reloads the entries and schedules doSteRefresh again after 5 seconds. The cycle stops once the
 * activity is finishing or an update is running.
 */
package com.sollaren.ui.activity;

class PeriodicRefreshRunnable implements Runnable {
	final SteActivity activity;

	PeriodicRefreshRunnable(SteActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		if (!activity.isFinishing() && !activity.updating) {
			activity.reloadEntries(true);
			activity.handler.postDelayed(activity.doSteRefresh, 5000L);
		}
	}
}
