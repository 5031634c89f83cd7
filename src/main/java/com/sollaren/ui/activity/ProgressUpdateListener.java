package com.sollaren.ui.activity;

import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.update.UpdateListener;

/** Class that notifies progress and update. */
class ProgressUpdateListener implements UpdateListener {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/** Dialog to update. */
	final CancellableProgressDialog dialog;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 * @param dialog dialog to update
	 */
	ProgressUpdateListener(MessageListActivity activity, CancellableProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onResult(final int resultCode, final String statusMessage) {
		// Results may arrive off the UI thread, so the dialog work is posted to the handler.
		activity.handler.post(new ProgressUpdateTask(this, resultCode, statusMessage));
	}
}
