package com.sollaren.ui.activity;

/** Task that updates the message layout. */
class MessageRefreshTask implements Runnable {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	MessageRefreshTask(MessageActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// Rebuilds the activity layout for its current action value; posted as a Runnable so it
		// can run later.
		activity.updateLayout();
	}
}
