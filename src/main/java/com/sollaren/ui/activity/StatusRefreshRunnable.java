/*
 * Refreshes the activity's status display itself and reschedules every second until the activity
 * is finishing. Each run picks the clock-in or clock-out icon from status flag 1 and blinks the
 * panic icon while a panic is active. When worker statuses exist, it also shows the current status
 * text, prefixed with the status timer's value formatted as "m:s" when that value is in range.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.UtilityTimerService;

class StatusRefreshRunnable implements Runnable {
    final BaseActivity activity;

    StatusRefreshRunnable(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void run() {
        int imageId;

        if (this.activity.settings.isStatusSet(1)) {
            imageId = R.drawable.icon_clock_in;
        }
        else {
            imageId = R.drawable.icon_clock_out;
        }

        this.activity.clockInOutIcon.setImageResource(imageId);

        //Set visibility of panic icon
        if (PanicEventHandler.getInstance().isPanicActive()) {
            // Flipping the icon on each one-second run makes it blink: visible for one second,
            // then gone for the next.
            if (this.activity.panicIcon.getVisibility() == View.VISIBLE) {
                this.activity.panicIcon.setVisibility(View.GONE);
            }
            else {
                this.activity.panicIcon.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.activity.panicIcon.setVisibility(View.GONE);
        }

        if (WorkerStatusStore.hasStatuses) {
            this.activity.statusLabel.setVisibility(View.VISIBLE);

            UtilityTimerService timerService = MainApp.getUtilityTimerService();

            // Without the timer service the label is made visible but keeps whatever text it had
            // before.
            if (timerService != null) {
                int statusStartTime = timerService.getTimerValue("status timer");

                // Only values 1..3599 get the prefix. A value of 0, or 3600 and above, shows the
                // status text alone.
                if ((statusStartTime > 0) && (statusStartTime < 3600)) {
                    this.activity.statusLabel.setText(String.format("%s %s", MiscUtils.formatWithPattern(statusStartTime, "m:s"),
                            WorkerStatusStore.getCurrentStatusText()));
                }
                else {
                    this.activity.statusLabel.setText(WorkerStatusStore.getCurrentStatusText());
                }
            }
        }

        // Posting this same instance keeps a single chain running. The run that sees isFinishing
        // true does its refresh but posts nothing further.
        if (!this.activity.isFinishing()) {
            this.activity.handler.postDelayed(this, 1000);
        }
    }
}
