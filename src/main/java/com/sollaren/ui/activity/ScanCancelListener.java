/*
 * Handles cancellation of the scan dialog: stops the timer, unregisters the discovery receiver,
 * cancels the scan and sets the toggle off.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.os.CountDownTimer;

class ScanCancelListener implements DialogInterface.OnCancelListener {

	final DeviceActivity activity;
	final CountDownTimer timer;
	
	ScanCancelListener(DeviceActivity activity, CountDownTimer timer) {
		super();
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the timer first stops its onFinish from running later and unregistering the
		// same receiver a second time.
		timer.cancel();
		activity.unregisterReceiver(activity.discoveryReceiver);
		activity.cancelPrinterScan();
		DeviceActivity.bluetoothToggle.setChecked(false);
		DeviceActivity.bluetoothAdapter.cancelDiscovery();
		dialog.dismiss();
	}
	
}
