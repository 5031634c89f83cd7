/*
 * Walks the punch store off the UI thread and, for each checked employee row whose status has a
 * next status, sends a task record built from the employee name. Index i counts store records
 * while j walks the rows vector and skips header rows, so each pass handles one non-header row.
 * The progress dialog's cancel flag is checked before every pass. A failure other than "Invalid
 * change in status" shows an error dialog and stops the loop. When the loop ends, a
 * ProcessingFinishedRunnable is posted to the UI thread.
 */
package com.sollaren.ui.activity;

import com.sollaren.data.EmployeeRecord;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.util.DebugLog;

class EntryProcessingRunnable implements Runnable {
	final SteActivity activity;
	final CancellableProgressDialog progressDialog;

	EntryProcessingRunnable(SteActivity a, CancellableProgressDialog d) {
		activity = a;
		progressDialog = d;
	}

	@Override
	public void run() {
		StringBuffer stringBuffer = new StringBuffer();
		int rowNumberIndex = activity.settings.getInt("emp_num_field");
		int size = activity.punchStore.size();
		StringBuffer errorBuffer = new StringBuffer();
		int j = 0;
		for (int i = 0; (i < size) && (!progressDialog.isCancelled()); i++) {
			try {
				// skip header rows
				try {
					// If j runs past the end, the exception is only logged here; the get below
					// then throws again and lands in the outer handler.
					while (activity.rows.get(j).isHeaderRow) {
						j++;
					}
				} catch (Exception e2) {
					DebugLog.log("Err while" + e2.getMessage() + " " + e2.toString());
				}
				SteEntry steEntry = activity.rows.get(j);
				EmployeeRecord employeeRecord = activity.punchStore.findRecord(steEntry.title);

				try {
					if (steEntry.checked) {
						int nextStatus = SteActivity.getNextStatus(employeeRecord.status);
						if (nextStatus > 0) {
							stringBuffer.setLength(0);
							stringBuffer.append("<d>");
							// Builds ten slots: the slot equal to emp_num_field holds the name and
							// every other slot adds a comma. For example, index 2 with name E7
							// gives <d>,,E7,,,,,,,</d>, with seven commas after the name.
							for (int i1 = 0; i1 < 10; i1++) {
								if (i1 == rowNumberIndex) {
									stringBuffer.append(employeeRecord.name);
								}
								else {
									stringBuffer.append(',');
								}
							}
							stringBuffer.append("</d>");
							// The fourth argument is true only for the last store record, where i
							// == size - 1.
							TaskActivity.sendTaskRecord(null,
									SteActivity.getNextStatus(employeeRecord.status), stringBuffer, i == size - 1,
									employeeRecord.name, false, false, true, null, null);
							errorBuffer.setLength(0);
							// After the record is sent, a status of 10 or 14 is set locally to 7.
							boolean isSuspend = (employeeRecord.status == 10) | (employeeRecord.status == 14);
							if (isSuspend) {
								employeeRecord.status = 7;
							}
						}
					}
				} catch (Exception e1) {
					DebugLog.log("Err if: " + e1);
					throw e1;
				}
				j++;
			} catch (Exception e) {
				DebugLog.log("Ex: " + e.toString() + " " + e.getMessage());
				// An error with exactly this message is only logged, and the row is skipped; any
				// other error shows a dialog and ends the loop.
				if (!"Invalid change in status".equals(e.getMessage())) {
					// This runs off the UI thread, so the error dialog is posted to it.
					activity.handler.post(new Runnable() {
						public void run() {
							Dialogs.showError(activity, e);
						}
					});
					break;
				}
				j++;
			}
		}
		// Posted whether the loop completed, was cancelled or broke on an error.
		activity.handler.post(new ProcessingFinishedRunnable(this));
	}
}
