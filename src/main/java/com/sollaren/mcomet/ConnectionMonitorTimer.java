/*
 * Polls the printer connection on each tick. If Bluetooth is off it disconnects the printer; if
 * the printer is disconnected it hands over to MainApp's auto-reconnect timer; cover and paper
 * problems are reported with toasts. MainApp.startConnectionMonitor creates it with a 24 hour span
 * and 10 second ticks, and it clears MainApp.monitorTimer when that span ends.
 */
package com.sollaren.mcomet;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.sollaren.ui.activity.DeviceActivity;
import com.sollaren.util.SignaturePrinter;
import com.sollaren.util.DebugLog;
import com.sollaren.util.SignaturePrinter;

final class ConnectionMonitorTimer extends CountDownTimer {

    ConnectionMonitorTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        DebugLog.log("Monitor timeout");
        // Setting the static field to null lets later code see that no monitor is running.
        MainApp.monitorTimer.cancel();
        MainApp.monitorTimer = null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        DebugLog.log("Monitoring connection");

        // Reads the static adapter held by DeviceActivity, which must be set before the first
        // tick.
        if (!DeviceActivity.bluetoothAdapter.isEnabled()) {
            DebugLog.log("Bluetooth deactivated");
            SignaturePrinter.disconnectPrinter();
            Toast.makeText(MainApp.getAppContext(), "Bluetooth deactivated", Toast.LENGTH_SHORT).show();
        } else {
            DebugLog.log("Bluetooth active");
            int status = SignaturePrinter.getPrinterStatus();
            DebugLog.log(status+" ");
            switch (status) {
                // Statuses -1, 401 and 403 are all treated as a lost connection and each starts
                // the ten minute reconnect timer.
                case -1:
                    DebugLog.log("Disconnected");
                    Toast.makeText(MainApp.getAppContext(), "Disconnected from SPP-R200", Toast.LENGTH_SHORT).show();
                    MainApp.startAutoReconnect();
                    return;
                case 0:
                    DebugLog.log("Connected");
                    return;
                case 401:
                    DebugLog.log("Disconnected");
                    Toast.makeText(MainApp.getAppContext(), "Disconnected from SPP-R200", Toast.LENGTH_SHORT).show();
                    MainApp.startAutoReconnect();
                    return;
                case 403:
                    DebugLog.log("Disconnected");
                    Toast.makeText(MainApp.getAppContext(), "Disconnected from SPP-R200", Toast.LENGTH_SHORT).show();
                    MainApp.startAutoReconnect();
                    return;
                // Statuses 601 and 602 leave the connection alone and only show a longer toast.
                case 601:
                    Toast.makeText(MainApp.getAppContext(), "Printer cover open", Toast.LENGTH_LONG).show();
                    return;
                case 602:
                    Toast.makeText(MainApp.getAppContext(), "Printer out of paper", Toast.LENGTH_LONG).show();
                    return;
                default:
                    return;
            }
        }
    }
}
