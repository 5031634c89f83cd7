/*
 * Posted task that calls deleteRecords with false, where ChildTaskStartRunnable passes true
 * instead.
 */
package com.sollaren.ui.activity;

/**
 * Deletes the current record.
 */
class ChildTaskStopRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskStopRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.deleteRecords(false);
    }
}
