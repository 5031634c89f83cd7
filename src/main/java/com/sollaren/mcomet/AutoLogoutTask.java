/*
 * Checks on each timer tick whether the configured stop time of day has been reached, and if so
 * clocks the user out: it submits any open time record, records the clock event and broadcasts
 * AUTO_CLOCK_OUT.
 */
package com.sollaren.mcomet;

import com.sollaren.data.Settings;
import com.sollaren.ui.activity.LogInOutActivity;
import com.sollaren.ui.activity.TimekeepingActivity;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.TimerCallback;

class AutoLogoutTask implements TimerCallback {

    final Settings settings;

    AutoLogoutTask(Settings settings2) {
        this.settings = settings2;
    }

    @Override
    public boolean onTick() {

        if (settings.isCtrlEnabled(32)) {
            if (settings.isStatusSet(1) && !settings.isCtrlEnabled(131072)) {
                // Time of day (modulo 86400) minus the stop time; with a stop time of 64800 and a
                // time of day of 64810 this gives 10, which falls inside the window.
                int timeElapsed = MiscUtils.getLocalNow() % 86400 - settings.getInt("track_stop_time");

                // The window runs from 0 to 30 inclusive; before the stop time the value is
                // negative and the tick returns true.
                if (timeElapsed >= 0 && timeElapsed <= 30) {
                    DebugLog.log("ALM:Logging out");

                    // Status bit 4 submits with 1, otherwise bit 256 submits with 0; if neither is
                    // set, nothing is submitted.
                    if (settings.isStatusSet(4)) {
                        TimekeepingActivity.submitTimeRecord(1, false);

                    } else if (settings.isStatusSet(256)) {
                        TimekeepingActivity.submitTimeRecord(0, false);

                    }
                    LogInOutActivity.recordClockEvent(MiscUtils.getUnixTime(), false, null, -1, null);
                    Broadcasts.sendAction("com.sollaren.mcomet.AutoLogoutMonitor.AUTO_CLOCK_OUT");
                    DebugLog.log("ALM:Off");
                    return false;
                }
                return true;
            }

        }
        DebugLog.log("ALM:Off");
        return false;
    }
}
