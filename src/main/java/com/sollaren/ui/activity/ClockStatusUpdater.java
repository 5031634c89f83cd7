/*
 * Status ticker for list screens that runs once a second: each run sets the clock icon, blinks the
 * panic icon, updates the worker status label, then reposts itself on the activity handler.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.UtilityTimerService;

class ClockStatusUpdater implements Runnable {
    final BaseListActivity activity;

    ClockStatusUpdater(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When status bit 1 is set the clock-in icon shows, otherwise the clock-out icon.
        activity.clockInOutIcon.setImageResource(activity.settings.isStatusSet(1) ?
                R.drawable.icon_clock_in : R.drawable.icon_clock_out);
        // Toggling visibility on each tick blinks the icon while panic is active; otherwise the
        // icon stays hidden.
        if (PanicEventHandler.getInstance().isPanicActive()) {
            activity.panicIcon.setVisibility(activity.panicIcon.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        } else {
            activity.panicIcon.setVisibility(View.GONE);
        }
        if (WorkerStatusStore.hasStatuses) {
            UtilityTimerService service = MainApp.getUtilityTimerService();
            if (service != null) {
                final int seconds = service.getTimerSeconds("status timer");
                // Only timer values from 1 to 3599 seconds get the formatted time prefix; zero, or
                // an hour or more, shows the status text alone.
                if (seconds > 0 && seconds < 3600) {
                    activity.statusLabel.setText(String.format("%s %s",
                            MiscUtils.formatWithPattern(seconds, "m:s"),
                            WorkerStatusStore.getCurrentStatusText()));
                } else {
                    activity.statusLabel.setText(WorkerStatusStore.getCurrentStatusText());
                }
            }
        }
        // Rescheduling stops once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
