/*
 * Runs after child records load: it focuses the first field, may add a blank record, updates the
 * title and resumes a pending submit.
 */
package com.sollaren.ui.activity;

class ChildTaskPostLoadRunnable implements Runnable {
    final ChildTaskActivity activity;
    final boolean refresh;

    ChildTaskPostLoadRunnable(ChildTaskActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        activity.removeBinaryAtCurrent();
        activity.fields[0].requestFieldFocus();
        // For example, 3 records with limit 5 sets pageIndex to 3, the slot after the last record;
        // once the limit is reached no record is added.
        if (refresh && activity.childRecords.size() < activity.limit) {
            activity.pageIndex = activity.childRecords.size();
            activity.addNewRecord();
        }
        activity.updateTitle();
        if (activity.submitting) {
            activity.commitAndFinish(false);
        }
    }
}
