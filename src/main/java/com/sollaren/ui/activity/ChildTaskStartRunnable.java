/*
 * Posted task that calls deleteRecords with true, the flag that ChildTaskStopRunnable passes as
 * false.
 */
package com.sollaren.ui.activity;

/**
 * Deletes all records.
 */
class ChildTaskStartRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskStartRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteRecords(true);
    }
}
