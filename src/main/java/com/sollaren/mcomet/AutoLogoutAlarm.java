/*
 * Arms or cancels the automatic clock-out timer named "AUTOLOGOUT", which runs an AutoLogoutTask
 * on the utility timer service.
 */
package com.sollaren.mcomet;

import com.sollaren.data.Settings;
import com.sollaren.util.DebugLog;

public class AutoLogoutAlarm {

    public static void setAutoLogoutMonitor(boolean isOn) {
        if (isOn) {
            Settings settings = Settings.getInstance();

            // Arming needs control flag 32 set, status bit 1 set, control flag 131072 clear and a
            // positive "track_stop_time"; AutoLogoutTask checks the same conditions again on each
            // tick.
            if (settings.isCtrlEnabled(32)) {
                if (settings.isStatusSet(1) && !settings.isCtrlEnabled(131072)) {
                    int stopTime = settings.getInt("track_stop_time");

                    if (stopTime > 0) {
                        DebugLog.log("ALM:Start");
                        MainApp.getUtilityTimerService().scheduleTimer("AUTOLOGOUT", 5, new AutoLogoutTask(settings));
                    }
                }
            }

        } else {
            MainApp.getUtilityTimerService().cancelTimer("AUTOLOGOUT");
            DebugLog.log("ALM:Off");
        }
    }
}
