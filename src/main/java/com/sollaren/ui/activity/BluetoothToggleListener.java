package com.sollaren.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;
import com.sollaren.util.SignaturePrinter;

/**
 * Reacts to the Bluetooth switch: checking it enables Bluetooth or connects/discovers the printer,
 * unchecking disconnects. Every path must end by making the switch clickable again.
 */
class BluetoothToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final DeviceActivity activity;

	BluetoothToggleListener(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked == true) {
			// disable toggling button while in bluetooth state change
			// transition
			DeviceActivity.bluetoothToggle.setClickable(false);
			// A null adapter means the device has no Bluetooth, so the switch is forced back off.
			if (DeviceActivity.bluetoothAdapter == null) {
				// if bluetooth is not available, then we notify the user that
				// it is not available, and disable bluetooth control.
				activity.showAlert((int) R.string.bluetooth_not_available,
						(int) R.string.bluetooth_not_supported);
				DeviceActivity.bluetoothToggle.setChecked(false);
			} else if (DeviceActivity.bluetoothAdapter != null) {
				if (!DeviceActivity.bluetoothAdapter.isEnabled()) {
					// Enabling goes through the system request dialog; the result comes back to
					// the activity under enableBluetoothRequestCode.
					try {
						// if bluetooth is not enabled, create a request to
						// enable bluetooth
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						activity.startActivityForResult(enableIntent,
								activity.enableBluetoothRequestCode);
					} catch (Exception e) {
						// if bluetooth is not supported or something broke.
						activity.showAlert((int) R.string.bluetooth_not_available,
								(int) R.string.bluetooth_not_supported);
						DebugLog.log("Bluetooth Error ---------------  "
								+ e.toString());
					}
				} else if (DeviceActivity.bluetoothAdapter != null) {
					if (DeviceActivity.bluetoothAdapter.isEnabled()) {
						// Pairing is detected by the exact device name "SPP-R200"; any other name
						// falls through to discovery.
						if (DeviceActivity.getPairedDeviceNames().contains("SPP-R200")) {
							// if the printer is already paired, connect to it
							// directly
							if (DeviceActivity.isPrinterConnected()) {
								Toast
										.makeText(activity.getApplicationContext(),
												R.string.connected_to_bixolon,
												Toast.LENGTH_SHORT).show();
								DeviceActivity.bluetoothToggle.setClickable(true);
							} else {
								// Connecting runs on a background task; the switch stays
								// unclickable until that task reports back.
								new PrinterConnectTask(activity).execute();
								Toast.makeText(activity.getApplicationContext(),
										R.string.connecting,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// otherwise search for the printer
							activity.startPrinterDiscovery();
						}
					}
				}
			}
		} else if (isChecked == false) {
			// disable toggling button while in bluetooth state change
			// transition
			DeviceActivity.bluetoothToggle.setClickable(false);
			// The switch becomes clickable again whether or not disconnect reports success.
			if (SignaturePrinter.disconnectPrinter()) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.disconnected_from_bixolon, Toast.LENGTH_SHORT)
						.show();
				DeviceActivity.bluetoothToggle.setClickable(true);
				// Failures while notifying the app of the disconnect are swallowed so the UI state
				// change still completes.
				try {
					MainApp.onPrinterDisconnected();
					MainApp.updatePrinterStatus();
				} catch (Exception e) {
				}
			} else {
				DeviceActivity.bluetoothToggle.setClickable(true);
			}
		}
	}

}
