/*
 * Waits out one retry delay, then launches a RegistrationUploadTask that sends either the saved
 * error text or the saved registration id, depending on isErrorReport. Nothing is sent while the
 * stored user id is 0. When it finishes on the LooperThread it quits that thread's looper, which
 * lets the thread end.
 */
package com.sollaren.mcomet.push;

import android.os.CountDownTimer;
import android.os.Looper;

import com.sollaren.data.Settings;

final class RegistrationRetryTimer extends CountDownTimer {
    final boolean isErrorReport;

    RegistrationRetryTimer(long millisInFuture, long countdownInterval, boolean isErrorReport) {
        super(millisInFuture, countdownInterval);
        this.isErrorReport = isErrorReport;
    }

    @Override
    public void onFinish() {
        if (Settings.getInstance().getInt("user_id") == 0) {
            // nothing to send without a user
        } else {
            if (isErrorReport == true) {
                // Counted before the upload, so the retry cap and the next delay include this
                // attempt.
                ++PushIdListenerService.attemptCount;
                new RegistrationUploadTask(true).execute(Settings.getInstance().getString("c2dm_error_message"));
            } else {
                ++PushIdListenerService.attemptCount;
                new RegistrationUploadTask(false).execute(Settings.getInstance().getString("c2dm_registration_id"));
            }
        }
        // if this timer was run on a looper thread, cancel it
        if (Thread.currentThread() == PushIdListenerService.looperThread) {
            // Quitting makes Looper.loop return, so LooperThread.run can finish.
            Looper.myLooper().quit();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // ticks are not used
    }

}
