package com.sollaren.ui.activity;

/**
 * Saves the current record with true.
 */
class ChildTaskStartRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskStartRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.saveCurrentRecord(true);
    }
}
