package com.sollaren.scanner;

/**
 * Common control surface for a barcode reader: connect, disconnect, fire a scan and receive
 * events.
 */
public interface Scanner {
	public void trigger2();
	public void connect2();
	public void disconnect2();
	public void setListener(ScannerListener l);
}
