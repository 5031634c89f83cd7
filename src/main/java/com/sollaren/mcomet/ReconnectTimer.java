/*
 * Makes repeated printer reconnect attempts. Each tick cancels the connection monitor and, when
 * the status is -1, 401, 402 or 403, starts a ReconnectTask. MainApp.startAutoReconnect creates
 * it, and after ten minutes it only logs.
 */
package com.sollaren.mcomet;

import android.os.CountDownTimer;

import com.sollaren.util.DebugLog;
import com.sollaren.util.SignaturePrinter;

import java.util.Objects;

final class ReconnectTimer extends CountDownTimer {

    ReconnectTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        DebugLog.log("Reconnect timeout");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            // Throws on a null monitor, which is caught here; the monitor field itself is left
            // set.
            MainApp.monitorTimer.cancel();
            DebugLog.log("Monitor cancelled");
        } catch (Exception e) {

        }
        DebugLog.log("Checking connection");
        int status = SignaturePrinter.getPrinterStatus();
        if (status == -1 || status == 401 || status == 403 || status == 402) {
            DebugLog.log("Disconnected");
            new ReconnectTask(Objects.requireNonNull(MainApp.getInstance())).execute(new Void[0]);
        }
    }
}
