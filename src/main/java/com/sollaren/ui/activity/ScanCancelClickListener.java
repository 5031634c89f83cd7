/*
 * Cancel button for the printer scan: stops the timer, cancels the scan, resets the toggle and
 * closes the dialog.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.os.CountDownTimer;

class ScanCancelClickListener implements DialogInterface.OnClickListener {

	final DeviceActivity activity;
	final CountDownTimer timer;
	
	ScanCancelClickListener(DeviceActivity activity, CountDownTimer timer) {
		super();
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The timer is cancelled first, which stops CountDownTimer from calling onFinish later and
		// showing its no-printer alert.
		timer.cancel();
		activity.cancelPrinterScan();
		DeviceActivity.bluetoothToggle.setChecked(false);
		DeviceActivity.bluetoothToggle.setClickable(true);
		DeviceActivity.bluetoothAdapter.cancelDiscovery();
		dialog.dismiss();
	}
	
}
