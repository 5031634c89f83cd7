/*
 * Wraps a KdcReader barcode reader behind the Scanner interface and forwards its events to a
 * ScannerListener. connect builds the reader with this object as both listener and callback, then
 * configures it. onStatus records whether the reported state counts as connected and passes the
 * state on as text, and onRequest turns scanned data into a String for the listener. A disconnect
 * asked for before the reader reports connected is deferred and carried out on the next connected
 * status.
 */
package com.sollaren.scanner;

import android.content.Context;

import app.kdc.reader.KdcCallback;
import app.kdc.reader.KdcListener;
import app.kdc.reader.KdcReader;
import app.kdc.reader.LineEnding;
import app.kdc.reader.Request;
import app.kdc.reader.Separator;

import com.sollaren.util.DebugLog;

public class KomatacScanner implements KdcListener, KdcCallback, Scanner {
	
	private KdcReader scanner;
	private ScannerListener listener;
	private Context context;
	
	private boolean connected;
	private boolean pendingDisconnect;
	
	public KomatacScanner(Context c) {
		context = c;
	}
	
	private void configure() {
		scanner.setPrintEnabled(true);
		scanner.setAutoRead(true);
		scanner.setEcho(true);
		scanner.setCrcEnabled(true);
		scanner.setSeparator(Separator.SEMICOLON);
		scanner.setLineEnding(LineEnding.CRnLF);
	}
	
	@Override
	public void connect() {
		DebugLog.log("KomatacBarcodeScanner:connect():Enter");
		// A new reader is made on every call, and configure must follow since it works on this
		// field.
		scanner = new KdcReader("XP67", this, this);
		configure();
	}

	@Override
	public void onStatus(int state) {
		DebugLog.log("KomatacBarcodeScanner:ConnectionChanged("+String.valueOf(state)+"):Enter");
		// State 6 means the reader is connected
		connected = (state == 6);
		
		if(pendingDisconnect && connected) {
			DebugLog.log("KomatacBarcodeScanner:ConnectionChanged():pendingDisconnect=true");
			pendingDisconnect = false;
			disconnect();
		}
		
		if(listener != null) {
			listener.onConnectionChanged(String.valueOf(state));
		}
	}

	@Override
	public void onRequest(Request kdcData) {
		try {
			DebugLog.log("KomatacBarcodeScanner:BarcodeDataReceived():kdcData=" + kdcData.getData());
	    	// Decoded with the platform default charset.
	    	String data = new String(kdcData.getData());
	    	if(listener != null) listener.onBarcodeData(data);
		} catch (Exception e) {
			DebugLog.log("KomatacBarcodeScanner:BarcodeDataReceived():"+e.getMessage());
		}
	}

	@Override
	public void setListener(ScannerListener l) {
		listener = l;
	}

	@Override
	public void disconnect() {
		DebugLog.log("KomatacBarcodeScanner:disconnect():Enter");
		// The if-else below is this if's only body, so with no reader nothing happens and no
		// disconnect is deferred.
		if (scanner != null)
			// Disconnect from scanner.
			if(connected) {
				connected = false;
				scanner.close();
				// Cleared so a later disconnect call does nothing until connect runs again.
				scanner = null;
			} else {
				DebugLog.log("KomatacBarcodeScanner:disconnect():Not connected-pending");
				pendingDisconnect = true;
			}
	}

	@Override
	public void trigger() {
		DebugLog.log("KomatacBarcodeScanner:trigger():Enter");
		// Throws if connect was never called or a disconnect has cleared the reader.
		scanner.trigger();
	}
}
