/*
 * Posted task that commits the child task and finishes, passing true to commitAndFinish.
 */
package com.sollaren.ui.activity;

class ChildTaskReloadRunnable implements Runnable {
    final ChildTaskActivity activity;

    ChildTaskReloadRunnable(ChildTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.commitAndFinish(true);
    }
}
