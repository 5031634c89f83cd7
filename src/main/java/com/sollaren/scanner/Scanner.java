/*
 * Contract for a barcode scanner driven by connect, trigger and disconnect.
 */
package com.sollaren.scanner;

public interface Scanner {
	public void trigger();
	public void connect();
	public void disconnect();
	public void setListener(ScannerListener l);
}
