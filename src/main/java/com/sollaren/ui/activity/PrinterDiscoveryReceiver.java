/*
 * Listens for Bluetooth discovery results and records each found device named exactly SPP-R200 on
 * the device activity. Other actions and other names are ignored. Its entries are read by
 * PrinterScanTimer once the scan ends.
 */
package com.sollaren.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.util.DebugLog;

class PrinterDiscoveryReceiver extends BroadcastReceiver {

	final DeviceActivity activity;

	PrinterDiscoveryReceiver(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Get the device name
			String deviceName = device.getName();
			String deviceAddress = device.getAddress();
			try {
				// A device that reports no name makes equals throw inside the try, so the failure
				// is logged and the device is skipped.
				if (deviceName.equals("SPP-R200")) {
					activity.printerFound = true;
					// Each entry is the name, a newline, the address and a tab, appended through
					// addFoundPrinter.
					activity.addFoundPrinter(deviceName + "\n" + deviceAddress + "\t");
				}
			} catch (Exception e) {
				DebugLog.log("Oops, failed to recieve printer broadcast name -- "
						+ e + " " + deviceName);
			}
		}
	}

}
