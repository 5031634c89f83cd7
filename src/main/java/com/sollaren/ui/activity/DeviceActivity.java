package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.sollaren.mcomet.R;
import com.sollaren.util.SignaturePrinter;

import java.util.HashSet;
import java.util.Set;

/**
 * The printer set-up screen, opened from Setup's Devices menu. Its switch turns Bluetooth on,
 * finds and pairs an "SPP-R200" printer and connects to it, or disconnects it.
 */
public class DeviceActivity extends Activity {

	/**
	 * Static so that the listeners, the scan timer and the other helpers of this screen can reach
	 * them; the toggle refers to the view of the latest screen created.
	 */
	public static BluetoothAdapter bluetoothAdapter;
	static CompoundButton bluetoothToggle;
	/** Printers found by the running scan, each as name, newline, address, tab. */
	static String foundPrinters;

	final int enableBluetoothRequestCode = 1;
	boolean printerFound;
	BroadcastReceiver discoveryReceiver;
	Dialog scanDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_activity);
		// Null on a device without Bluetooth, which gets the alert below.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothToggle = (CompoundButton) findViewById(R.id.bluetooth_toggle);
		// Set before the listener is attached, so the initial state does not trigger a connect or
		// disconnect.
		bluetoothToggle.setChecked(isPrinterConnected());
		bluetoothToggle.setOnCheckedChangeListener(new BluetoothToggleListener(this));
		if (bluetoothAdapter == null) {
			new AlertDialog.Builder(this).setTitle(R.string.bluetooth_not_available)
					.setMessage(R.string.bluetooth_not_supported)
					.setPositiveButton(R.string.ok, new EmptyClickListener(this))
					.setOnCancelListener(new BluetoothCancelListener(this)).show();
		}
	}

	/** Names of the paired Bluetooth devices. */
	static Set<String> getPairedDeviceNames() {
		Set<String> names = new HashSet<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				// A set holds a name only once, so duplicate device names count once.
				names.add(device.getName());
			}
		}
		return names;
	}

	static boolean isPrinterConnected() {
		// Only status 0 counts as connected; any other value counts as not connected.
		return SignaturePrinter.getPrinterStatus() == 0;
	}

	/** A printer is set up once an "SPP-R200" is paired with this device. */
	public static boolean isDeviceConfigured() {
		// The test is by name only: any paired device called "SPP-R200" counts.
		return getPairedDeviceNames().contains("SPP-R200");
	}

	void showAlert(int titleRes, int messageRes) {
		new AlertDialog.Builder(this).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(R.string.ok, new DialogDismissResetListener(this))
				.setOnCancelListener(new DialogCancelResetListener(this)).show();
	}

	/** Scans for printers for a bounded time; PrinterScanTimer offers what was found. */
	void startPrinterDiscovery() {
		// Clears results left over from an earlier scan.
		foundPrinters = "";
		printerFound = false;
		discoveryReceiver = new PrinterDiscoveryReceiver(this);
		// The receiver is registered before discovery starts, so no ACTION_FOUND broadcast is
		// missed.
		registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		PrinterScanTimer timer = new PrinterScanTimer(this, 12000, 1000);
		scanDialog = new AlertDialog.Builder(this).setMessage(R.string.searching_for_printers)
				.setNegativeButton(R.string.cancel, new ScanCancelClickListener(this, timer))
				.setOnCancelListener(new ScanCancelListener(this, timer)).show();
		bluetoothAdapter.startDiscovery();
		timer.start();
	}

	void addFoundPrinter(String entry) {
		// ACTION_FOUND can report a device more than once. An exact repeat of an entry is appended
		// only once, for example "name\naddress\t".
		if (!foundPrinters.contains(entry)) {
			foundPrinters += entry;
		}
	}

	void showPrinterChoices() {
		// Java's split drops the trailing empty piece, so the tab after the last entry adds no
		// empty item. With nothing found, the list holds one empty item.
		CharSequence[] printers = foundPrinters.split("\t");
		new AlertDialog.Builder(this).setTitle(R.string.bluetooth_printer)
				.setItems(printers, new PrinterPairClickListener(this, printers))
				.setOnCancelListener(new DialogCancelResetListener(this)).show();
	}

	/** Pairs with the chosen printer (an entry of foundPrinters), then connects to it. */
	void pairPrinter(String entry) {
		// The address is the text after the first newline, trimmed. For example, "P\nAA:BB" gives
		// "AA:BB".
		String address = entry.substring(entry.indexOf('\n') + 1).trim();
		// createBond returns true when pairing has started, not when it has finished. The connect
		// task is started without waiting for the bond.
		if (bluetoothAdapter.getRemoteDevice(address).createBond()) {
			new PrinterConnectTask(this).execute();
		} else {
			showAlert(R.string.bluetooth_printer, R.string.bixolon_connection_failed);
		}
	}

	/** Ends the scan; the back path has already unregistered the receiver. */
	void cancelPrinterScan() {
		foundPrinters = "";
		printerFound = false;
		try {
			// Unregistering twice throws IllegalArgumentException, which is swallowed here.
			unregisterReceiver(discoveryReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request to enable Bluetooth is handled here.
		if (requestCode == enableBluetoothRequestCode) {
			if (resultCode == RESULT_OK) {
				// Bluetooth is on now: go on as the switch would have.
				new BluetoothToggleListener(this).onCheckedChanged(bluetoothToggle, true);
			} else {
				// On refusal the switch goes back to off and can be tapped again.
				bluetoothToggle.setChecked(false);
				bluetoothToggle.setClickable(true);
			}
		}
	}
}
