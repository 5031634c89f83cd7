/*
 * Re-enables the timekeeping activity's buttons when run, unless the activity is finishing.
 */
package com.sollaren.ui.activity;

class TimekeepingRefreshRunnable implements Runnable {
    final TimekeepingActivity activity;
    
    TimekeepingRefreshRunnable(final TimekeepingActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        if (!this.activity.isFinishing()) {
            this.activity.setButtonsEnabled(true);
        }
    }
}
