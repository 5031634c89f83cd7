/*
 * Map tap handler that moves the controller's single marker to the tapped position; in pick mode,
 * placeMarker also reports that position to the callback.
 */
package com.sollaren.ui.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
    final MapController controller;

    MapClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        controller.placeMarker(latLng);
    }
}
