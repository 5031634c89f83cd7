package com.sollaren.ui.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.SignaturePrinter;

/**
 * Connects to the printer off the UI thread and updates the switch on the UI thread afterwards.
 */
class PrinterConnectTask extends AsyncTask<Void, Void, Void> {

	final DeviceActivity activity;

	PrinterConnectTask(DeviceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return connectPrinter(arg0);
	}

	@Override
	protected void onPostExecute(Void result) {
		onConnectFinished(result);
	}

	// connect to the printer off the UI thread
	protected Void connectPrinter(Void... arg0) {
		// The result is read from PrinterConnection status in onPostExecute rather than returned
		// from here.
		SignaturePrinter.connectPrinter();
		return null;
	}


	// report the connection result and update the bluetooth switch
	protected void onConnectFinished(Void result) {
		// Status 0 means connected; any other value is treated as failure and the switch is turned
		// off.
		if (SignaturePrinter.getPrinterStatus() == 0) {
			// printer connected
			DeviceActivity.bluetoothToggle.setChecked(true);
			Toast.makeText(activity.getApplicationContext(),
					R.string.connected_to_bixolon, Toast.LENGTH_SHORT)
					.show();
			DeviceActivity.bluetoothToggle.setClickable(true);
			// Only a successful connect notifies the app; both branches unlock the switch.
			MainApp.onPrinterConnected();
		} else {
			// for whatever reason, the printer failed to connect
			DeviceActivity.bluetoothToggle.setChecked(false);
			Toast.makeText(activity.getApplicationContext(),
					R.string.bixolon_connection_failed,
					Toast.LENGTH_SHORT).show();
			DeviceActivity.bluetoothToggle.setClickable(true);
		}
	}
	
}
