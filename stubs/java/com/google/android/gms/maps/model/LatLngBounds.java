// Stand-in for Google Play services Maps' LatLngBounds (the type the app gets from d_2.a()):
// the south-west and north-east corners of a rectangle of the globe.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.a + northeast.a) / 2, (southwest.b + northeast.b) / 2);
    }
}
