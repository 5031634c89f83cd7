/*
 * Runs on the UI thread after EntryProcessingRunnable. It dismisses the progress dialog unless it
 * was cancelled, asks the employee store for its sorted records, reloads the entries and schedules
 * the next refresh.
 */
package com.sollaren.ui.activity;

import com.sollaren.data.EmployeeStore;

class ProcessingFinishedRunnable implements Runnable {
	final EntryProcessingRunnable task;

	ProcessingFinishedRunnable(EntryProcessingRunnable a) {
		task = a;
	}

	@Override
	public void run() {
		if (!task.progressDialog.isCancelled()) {
			task.progressDialog.dismiss();
		}
		EmployeeStore.getInstance().getSortedRecords();
		task.activity.reloadEntries(false);
		task.activity.scheduleRefresh();
	}
}
