/*
 * Map callback for LandmarkActivity that writes a picked position into its coordinate fields and
 * ignores cancel and named-location events.
 */
package com.sollaren.ui.activity;

class LandmarkMapCallback implements ActionCallback {
    final LandmarkActivity activity;

    LandmarkMapCallback(LandmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // Do nothing
    }

    @Override
    public void onPositionSelected(double lat, double lng) {
        // Six decimal places, so 52.5200066 is shown as 52.520007; fields[1] takes latitude and
        // fields[2] longitude.
        activity.fields[1].setText(String.format("%.6f", lat));
        activity.fields[2].setText(String.format("%.6f", lng));
    }

    @Override
    public void onLocationSelected(String name, String snippet, double lat, double lng) {
        // Do nothing
    }
}
