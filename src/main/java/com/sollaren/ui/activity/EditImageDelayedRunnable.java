/*
 * Runnable that asks the image editor to refresh its view with argument 0.
 */
package com.sollaren.ui.activity;

class EditImageDelayedRunnable implements Runnable {

	final EditImageActivity activity;

	EditImageDelayedRunnable(EditImageActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateView(0);
	}
}
