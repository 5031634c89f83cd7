package com.sollaren.ui.activity;

import android.content.DialogInterface;

/** Class that exits the application. */
class ArchivedFormsExitListener implements DialogInterface.OnClickListener {
	/** Activity to update. */
	final ArchivedFormsActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	ArchivedFormsExitListener(ArchivedFormsActivity activity) {
		this.activity = activity;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Sends the task to the back and finishes it before ending the process.
		activity.moveTaskToBack(true);
		activity.finish();
		System.exit(0);
		System.exit(0);
	}
}
