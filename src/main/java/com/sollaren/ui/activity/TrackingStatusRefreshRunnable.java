/*
 * Refreshes the tracking status display and re-posts itself every 5000 ms until the activity's
 * destroyed flag is set.
 */
package com.sollaren.ui.activity;

class TrackingStatusRefreshRunnable implements Runnable {
    final TrackingStatusActivity activity;
    
    TrackingStatusRefreshRunnable(final TrackingStatusActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        this.activity.refreshStatus();
        // The destroyed check stops the loop; the refresh for the current run has already
        // happened.
        if (!this.activity.destroyed) {
            this.activity.handler.postDelayed(this, 5000L);
        }
    }
}
