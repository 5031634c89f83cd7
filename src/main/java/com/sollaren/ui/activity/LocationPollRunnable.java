/*
 * Polls the map's own location fix once a second until one exists, then animates the camera to it
 * at the controller's zoom. On the first fix, with a callback in pick mode, it also places the
 * marker there.
 */
package com.sollaren.ui.activity;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

class LocationPollRunnable implements Runnable {
    final MapController controller;

    LocationPollRunnable(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Once the user has touched the map, polling stops without reposting, so the camera is not
        // pulled away. onResumeMap clears the flag and starts a new poll.
        if (controller.userInteracting) {
            return;
        }
        Location position = controller.map.getMyLocation();
        if (position != null) {
            LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
            // firstFix is cleared before placing, so only the first successful fix ever places a
            // marker.
            if ((controller.callback != null) && (controller.addMarkerOnFix) && (controller.firstFix)) {
                controller.firstFix = false;
                controller.placeMarker(latLng);
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, controller.zoom);
            controller.map.animateCamera(update);
        } else {
            // Reposts only while no fix exists; after a fix is handled, polling ends.
            controller.handler.postDelayed(this, 1000L);
        }
    }
}
