/*
 * Tries to reconnect the signature printer on a worker thread, then checks its status back on the
 * UI thread. On success it shows a toast, stops the auto-reconnect loop and starts connection
 * monitoring; on failure it only logs.
 */
package com.sollaren.mcomet;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sollaren.util.DebugLog;
import com.sollaren.util.SignaturePrinter;

class ReconnectTask extends AsyncTask<Void, Void, Void> {
    final MainApp app;

    ReconnectTask(MainApp app) {
        super();
        this.app = app;
    }

    protected Void reconnectDevice(Void... args) {
        SignaturePrinter.connectPrinter();
        return null;
    }

    protected void onReconnected(Void result) {
        // Status 0 is the only value treated as connected.
        if (SignaturePrinter.getPrinterStatus() == 0) {
            Toast.makeText(MainApp.getAppContext(),
                    "Re-connected to SPP-R200...",
                    Toast.LENGTH_LONG).show();
            MainApp.stopAutoReconnect();
            MainApp.startConnectionMonitor();
        } else {
            DebugLog.log("Failed to re-connect");
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        return reconnectDevice(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        onReconnected(result);
    }
}
