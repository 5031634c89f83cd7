/*
 * Callback contract reporting a chosen position, a chosen titled location, or cancellation.
 */
package com.sollaren.ui.activity;

public interface ActionCallback {

	public void onPositionSelected(double latitude, double longitude);
	public void onLocationSelected(String title, String snippet, double latitude, double longitude);
	public void onCancel();

}
