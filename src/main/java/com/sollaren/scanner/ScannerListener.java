/*
 * Callbacks through which a scanner reports state changes and scanned text.
 */
package com.sollaren.scanner;

public interface ScannerListener {
	public void onConnectionChanged(String state);
	public void onBarcodeData(String data);
}
