package com.sollaren.ui.activity;

/**
 * Only one of the three callbacks acts; it re-places the pick marker at the marker's position.
 */
class MarkerInfoListener implements com.google.android.gms.maps.GoogleMap.OnMarkerDragListener {
    final MapController controller;

    MarkerInfoListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void a(com.google.android.gms.maps.model.Marker marker) {
    }

    @Override
    public void b(com.google.android.gms.maps.model.Marker marker) {
    }

    @Override
    public void c(com.google.android.gms.maps.model.Marker marker) {
        controller.placeMarker(marker.a());
    }
}
