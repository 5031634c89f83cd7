/*
 * Marker tap handler that passes the marker's title, snippet and coordinates to the controller's
 * callback.
 */
package com.sollaren.ui.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final MapController controller;

    MarkerClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng position = marker.getPosition();
        controller.callback.onLocationSelected(marker.getTitle(), marker.getSnippet(), position.latitude, position.longitude);
        // Returning true consumes the tap, so the map skips its default behavior of centering on
        // the marker and opening its info window.
        return true;
    }
}
