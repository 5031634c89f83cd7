// Stand-in for Google Play services Maps' LatLngBounds.Builder (shrunk name d_2):
// a(LatLng) takes a point in, a() gives the smallest bounds holding every point taken in.
package com.google.android.gms.maps.model;

public final class d_2 {
    private double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
    private double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

    public d_2 a(LatLng point) {
        south = Math.min(south, point.a);
        north = Math.max(north, point.a);
        west = Math.min(west, point.b);
        east = Math.max(east, point.b);
        return this;
    }

    public LatLngBounds a() {
        if (south > north)
            throw new IllegalStateException("no included points");
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
