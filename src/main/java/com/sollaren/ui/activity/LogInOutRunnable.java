/*
 * Deferred task that finishes LogInOutActivity and opens timekeeping, passing false.
 */
package com.sollaren.ui.activity;

class LogInOutRunnable implements Runnable {
    final LogInOutActivity activity;

    LogInOutRunnable(LogInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishAndOpenTimekeeping(false);
    }
}
