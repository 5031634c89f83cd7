package com.sollaren.ui.activity;

import android.app.Activity;
import android.view.View;

import com.sollaren.mcomet.MainApp;

/** Class that handles mouse clicks for the Delete Message button. */
class DeleteMessageClickListener implements View.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	DeleteMessageClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		// Deletes locally, then starts update type 2 so the deletion is synced before the activity
		// closes.
		activity.messageDb.deleteMessage(activity.messageId.longValue());
		MainApp.getUpdateService().enqueue(2L, false, null);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
