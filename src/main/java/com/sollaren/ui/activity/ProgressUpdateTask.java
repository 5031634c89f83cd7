package com.sollaren.ui.activity;

import com.sollaren.ui.Dialogs;

/** Class that updates the progress dialog. */
class ProgressUpdateTask implements Runnable {
	final ProgressUpdateListener listener;
	final int resultCode;
	final String statusMessage;
	
	/**
	 * Constructor.
	 * 
	 * @param resultCode code of results
	 * @param statusMessage status messaage to display
	 */
	ProgressUpdateTask(ProgressUpdateListener listener, int resultCode, String statusMessage) {
		this.listener = listener;
		this.resultCode = resultCode;
		this.statusMessage = statusMessage;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// If the user cancelled the dialog, the result is dropped. A nonzero code shows the status
		// message.
		if (!listener.dialog.isCancelled()) { 
			listener.dialog.dismiss();
			if (resultCode != 0) {
				Dialogs.showMessage(listener.activity, statusMessage);
			}
		}
	}
}
