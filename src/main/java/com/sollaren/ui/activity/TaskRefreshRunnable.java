/*
 * Finishes the task activity, calling finishTask with false, when run.
 */
package com.sollaren.ui.activity;

class TaskRefreshRunnable implements Runnable {
    final TaskActivity activity;
    
    TaskRefreshRunnable(final TaskActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        this.activity.finishTask(false);
    }
}
