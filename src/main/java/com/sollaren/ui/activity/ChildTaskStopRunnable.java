package com.sollaren.ui.activity;

/**
 * Saves the current record with false.
 */
class ChildTaskStopRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskStopRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.saveCurrentRecord(false);
    }
}
