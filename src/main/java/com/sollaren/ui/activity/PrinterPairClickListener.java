/*
 * Pairs with the printer that the user picks from a list of found devices.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sollaren.mcomet.R;

class PrinterPairClickListener implements DialogInterface.OnClickListener {

	final DeviceActivity activity;
	final CharSequence[] devices;
	
	PrinterPairClickListener(DeviceActivity activity, CharSequence[] devices) {
		super();
		this.activity = activity;
		this.devices = devices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.getApplicationContext(),
				R.string.pairing_with_bixolon, Toast.LENGTH_SHORT).show();
		// which indexes the same devices array the dialog listed, so the array order must match
		// the list order.
		activity.pairPrinter(devices[which].toString());
	}
}
