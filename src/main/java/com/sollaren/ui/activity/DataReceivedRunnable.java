/*
 * Runs a scanned barcode through the activity on the main thread and plays the success sound when
 * onScanResult accepts it, otherwise the failure sound.
 */
package com.sollaren.ui.activity;

class DataReceivedRunnable implements Runnable {
    final DataConnectionListener parent;
    final String data;

    DataReceivedRunnable(DataConnectionListener parent, String data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public void run() {
        if (parent.activity.onScanResult(data)) {
            ((BaseFieldsActivity) parent.activity).successSound.start();
        } else {
            ((BaseFieldsActivity) parent.activity).failureSound.start();
        }
    }
}
