/*
 * Scanner callback for the fields screen: connection changes are only logged, and barcode data is
 * logged and then handed on for handling.
 */
package com.sollaren.ui.activity;

import com.sollaren.scanner.ScannerListener;
import com.sollaren.util.DebugLog;

class DataConnectionListener implements ScannerListener {
    final BaseFieldsActivity activity;

    DataConnectionListener(BaseFieldsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionChanged(String state) {
        DebugLog.log("onConnected():" + state);
    }

    @Override
    public void onBarcodeData(String data) {
        DebugLog.log("onDataReceived():" + data);
        // runOnUiThread moves the handling of the scan onto the main thread.
        activity.runOnUiThread(new DataReceivedRunnable(this, data));
    }
}
