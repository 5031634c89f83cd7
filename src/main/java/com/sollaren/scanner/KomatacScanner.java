package com.sollaren.scanner;

import android.content.Context;

import app.kdc.reader.a_2;
import app.kdc.reader.d_2;
import app.kdc.reader.f;
import app.kdc.reader.j;
import app.kdc.reader.m;
import app.kdc.reader.o;

import com.sollaren.util.DebugLog;

/**
 * Acts as both callback sinks for the reader object it creates, so connection and data events come
 * back to this instance.
 */
public class KomatacScanner implements a_2, d_2, Scanner {
	
	private o scanner;
	private ScannerListener listener;
	private Context context;
	
	private boolean connected;
	private boolean pendingDisconnect;
	
	public KomatacScanner(Context c) {
		context = c;
	}
	
	private void configure() {
		scanner.b(true);
		scanner.c(true);
		scanner.d(true);
		scanner.e(true);
		scanner.a(f.SEMICOLON);
		scanner.a(j.CRnLF);
	}
	
	@Override
	public void connect2() {
		DebugLog.log("KomatacBarcodeScanner:connect():Enter");
		// Each connect builds a fresh reader object; calling this twice drops the earlier
		// reference without disconnecting it.
		scanner = new o("XP67", this, this);
		// Settings are applied right after construction, before any connection state has been
		// reported.
		configure();
	}

	@Override
	public void a(int state) {
		DebugLog.log("KomatacBarcodeScanner:ConnectionChanged("+String.valueOf(state)+"):Enter");
		// State 6 means the reader is connected
		connected = (state == 6);
		
		// A disconnect asked for before the link came up is carried out as soon as it connects.
		if(pendingDisconnect && connected) {
			DebugLog.log("KomatacBarcodeScanner:ConnectionChanged():pendingDisconnect=true");
			pendingDisconnect = false;
			disconnect2();
		}
		
		if(listener != null) {
			listener.onConnectionChanged(String.valueOf(state));
		}
	}

	@Override
	public void a(m kdcData) {
		try {
			DebugLog.log("KomatacBarcodeScanner:BarcodeDataReceived():kdcData=" + kdcData.a());
	    	String data = new String(kdcData.a());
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
	public void disconnect2() {
		DebugLog.log("KomatacBarcodeScanner:disconnect():Enter");
		if (scanner != null)
			// Disconnect from scanner.
			if(connected) {
				connected = false;
				scanner.b();
				// Cleared so a later disconnect call does nothing until connect2 runs again.
				scanner = null;
			} else {
				DebugLog.log("KomatacBarcodeScanner:disconnect():Not connected-pending");
				pendingDisconnect = true;
			}
	}

	@Override
	public void trigger2() {
		DebugLog.log("KomatacBarcodeScanner:trigger():Enter");
		// Throws if connect2 was never called or a disconnect has cleared the reader.
		scanner.f();
	}
}
