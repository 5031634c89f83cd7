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
    public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
    }

    @Override
    public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
        controller.placeMarker(marker.getPosition());
    }
}
