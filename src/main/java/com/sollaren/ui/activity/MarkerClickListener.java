package com.sollaren.ui.activity;

import com.google.android.gms.maps.model.LatLng;

/**
 * Reports the tapped marker's title, snippet and position. callback must not be null.
 */
class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
    final MapController controller;

    MarkerClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        LatLng position = marker.getPosition();
        controller.callback.onLocationSelected(marker.getTitle(), marker.getSnippet(), position.latitude, position.longitude);
        // Returning true consumes the tap, so the default marker behaviour does not run.
        return true;
    }
}
