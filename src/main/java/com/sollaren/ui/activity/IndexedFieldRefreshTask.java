/*
 * Runnable that focuses a field by its position in the activity's fields array, looked up only
 * when it runs.
 */
package com.sollaren.ui.activity;

class IndexedFieldRefreshTask implements Runnable {
	final BaseFieldsActivity activity;
	final int index;
	
	IndexedFieldRefreshTask(BaseFieldsActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		// The index is read against the array as it is at run time. It must be in range then, or
		// an ArrayIndexOutOfBoundsException is thrown.
		activity.fields[index].requestFieldFocus();
	}
}
