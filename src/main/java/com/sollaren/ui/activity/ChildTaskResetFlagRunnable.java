/*
 * Clears the submitting flag, so ChildTaskPostLoadRunnable no longer commits after a load.
 */
package com.sollaren.ui.activity;

class ChildTaskResetFlagRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskResetFlagRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.submitting = false;
    }
}
