/*
 * Calls startStatusUpdate on the SteActivity, so that call can be posted as a Runnable.
 */
package com.sollaren.ui.activity;

class SteRefreshRunnable implements Runnable {
	final SteActivity activity;

	SteRefreshRunnable(SteActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.startStatusUpdate();
	}
}
