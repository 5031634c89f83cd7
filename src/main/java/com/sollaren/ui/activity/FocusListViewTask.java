package com.sollaren.ui.activity;

/** Task that sets focus on the message list. */
class FocusListViewTask implements Runnable {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/**
	 * Constuctor.
	 * 
	 * @param activity activity to update
	 */
	FocusListViewTask(MessageListActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// Posted as a task so focus is requested after the list has been laid out.
		activity.getListView().requestFocus();
	}
}
