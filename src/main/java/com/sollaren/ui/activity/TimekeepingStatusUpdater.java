/*
 * Updates the timekeeping header text with the current clock state. It then schedules the
 * activity's refreshTask to run again after 5000 ms, unless the activity is finishing.
 */
package com.sollaren.ui.activity;

import com.sollaren.util.MiscUtils;

class TimekeepingStatusUpdater implements Runnable {
    final TimekeepingActivity activity;
    
    TimekeepingStatusUpdater(final TimekeepingActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        final int localNow = MiscUtils.getLocalNow();
        // clockedOut on the activity takes priority over the settings, and shows "Currently
        // Clocked Out".
        if (!this.activity.clockedOut) {
            // Status 1 must be set for any elapsed time to be shown. Status 4 is checked before
            // 256, so if both are set the break text wins.
            if (this.activity.settings.isStatusSet(1)) {
                if (this.activity.settings.isStatusSet(4)) {
                    // Break and lunch times count from timeData.activeIndex, and clocked-in time
                    // counts from timeData.status. For example, localNow 3600 with a start of 3000
                    // passes 600 to formatDurationWithSeconds.
                    this.activity.headerText.setText("Currently on Break: " + MiscUtils.formatDurationWithSeconds(localNow - this.activity.timeData.activeIndex));
                }
                else if (this.activity.settings.isStatusSet(256)) {
                    this.activity.headerText.setText("Currently on Lunch: " + MiscUtils.formatDurationWithSeconds(localNow - this.activity.timeData.activeIndex));
                }
                else {
                    this.activity.headerText.setText("Currently Clocked In: " + MiscUtils.formatDurationWithSeconds(localNow - this.activity.timeData.status));
                }
            }
            else {
                this.activity.headerText.setText("Currently Clocked Out");
            }
        }
        else {
            this.activity.headerText.setText("Currently Clocked Out");
        }
        if (!this.activity.isFinishing()) {
            this.activity.handler.postDelayed(this.activity.refreshTask, 5000L);
        }
    }
}
