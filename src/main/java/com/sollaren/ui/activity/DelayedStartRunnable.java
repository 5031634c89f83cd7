/*
 * Calls bindButtons on the SetupActivity held by the given SetupSubmitListener, so that call can
 * be posted as a Runnable.
 */
package com.sollaren.ui.activity;

class DelayedStartRunnable implements Runnable {
	final SetupSubmitListener target;

	DelayedStartRunnable(SetupSubmitListener setupSubmitListener) {
		target = setupSubmitListener;
	}

	@Override
	public void run() {
		target.activity.bindButtons();
	}
}
