/*
 * Empties the punch store and the activity's row vector, then invalidates the list adapter so the
 * emptied list is redrawn.
 */
package com.sollaren.ui.activity;

class ClearListRunnable implements Runnable {
	final SteActivity activity;

	ClearListRunnable(SteActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.punchStore.clearAll();
		activity.rows.removeAllElements();
		((EntryAdapter) activity.getListView().getAdapter()).notifyDataSetInvalidated();
	}
}
