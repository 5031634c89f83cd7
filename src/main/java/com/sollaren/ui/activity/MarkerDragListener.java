/*
 * Drag handler that ignores drag start and progress and, on release, re-places the marker at its
 * final position through the controller.
 */
package com.sollaren.ui.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerDragListener implements GoogleMap.OnMarkerDragListener {
    final MapController controller;

    MarkerDragListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // placeMarker clears the map and adds a fresh marker here, reporting the position in pick
        // mode.
        controller.placeMarker(marker.getPosition());
    }
}
