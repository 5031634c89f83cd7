package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for setup's Devices button: opens DeviceActivity, as the Devices menu item does.
 */
class DevicesClickListener implements View.OnClickListener {
	final SetupActivity activity;

	DevicesClickListener(SetupActivity context) {
		activity = context;
	}

	@Override
	public void onClick(View view) {
		// No extras are passed: DeviceActivity gets its state from Bluetooth and the printer
		// status.
		activity.startActivity(new Intent(activity, DeviceActivity.class));
	}
}
