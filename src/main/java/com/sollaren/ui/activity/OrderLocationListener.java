package com.sollaren.ui.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each GPS fix to the order screen, which measures the distance to its orders from it.
 */
class OrderLocationListener implements LocationListener {
    final OrderActivity activity;

    OrderLocationListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is passed on as it comes. Provider status, enable and disable events are
        // ignored.
        activity.onPosition(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
