/*
 * Cancelling the dialog switches the device screen's shared static Bluetooth toggle back off and
 * makes it clickable again, ending the locked state-change period.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogCancelResetListener implements DialogInterface.OnCancelListener {

	final DeviceActivity activity;

	DialogCancelResetListener(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	// reset bluetooth to off state
	@Override
	public void onCancel(DialogInterface dialog) {
		DeviceActivity.bluetoothToggle.setChecked(false);
		DeviceActivity.bluetoothToggle.setClickable(true);
	}
}
