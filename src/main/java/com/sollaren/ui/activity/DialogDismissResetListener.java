/*
 * Dialog button handler that switches the device screen's static Bluetooth toggle off and unlocks
 * it, whatever button index arrives in which.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class DialogDismissResetListener implements DialogInterface.OnClickListener {

	final DeviceActivity activity;

	DialogDismissResetListener(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	// reset bluetooth state to "off"
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DeviceActivity.bluetoothToggle.setChecked(false);
		DeviceActivity.bluetoothToggle.setClickable(true);
	}

}
