/*
 * Runnable that asks the HTC image editor to refresh its view with argument 0.
 */
package com.sollaren.ui.activity;

class EditImageHtcDelayedRunnable implements Runnable {

	final EditImageHTCActivity activity;

	EditImageHtcDelayedRunnable(EditImageHTCActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateView(0);
	}
	
}
