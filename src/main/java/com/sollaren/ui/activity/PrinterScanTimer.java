/*
 * Bounds a printer scan in time and does all of its work in onFinish.
 */
package com.sollaren.ui.activity;

import android.os.CountDownTimer;

import com.sollaren.mcomet.R;

class PrinterScanTimer extends CountDownTimer {

	final DeviceActivity activity;
	
	PrinterScanTimer(DeviceActivity activity, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	// if we reach the end of device discovery, return an error if we didn't
	// find the printer
	@Override
	public void onFinish() {
		// Discovery is stopped and the receiver unregistered before results are read, so no device
		// found later can change them.
		DeviceActivity.bluetoothAdapter.cancelDiscovery();
		activity.unregisterReceiver(activity.discoveryReceiver);
		activity.scanDialog.dismiss();
		// Choices are offered only when the shared foundPrinters text is non-null and not empty
		// and the receiver has set printerFound; otherwise the alert shows and the toggle resets.
		if (DeviceActivity.foundPrinters != null
				&& !DeviceActivity.foundPrinters.equals("")
				&& activity.printerFound == true) {
			activity.showPrinterChoices();
		} else {
			// error message generator
			activity.showAlert((int) R.string.no_printers_found,
					(int) R.string.no_printers_instructions);
			DeviceActivity.bluetoothToggle.setChecked(false);
			DeviceActivity.bluetoothToggle.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
	
}
