/*
 * Closes the device screen whenever its Bluetooth dialog is cancelled, for example with the back
 * button.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class BluetoothCancelListener implements DialogInterface.OnCancelListener {

	final DeviceActivity activity;

	BluetoothCancelListener(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
