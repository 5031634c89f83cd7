// Stand-in for Google Play services Maps' MarkerOptions (shrunk member names as the app calls them):
// a(LatLng) position, a(String) title, b(String) snippet; a(boolean) draggable,
// a(BitmapDescriptor) icon and a(float,float) anchor are not kept (the stand-in map draws nothing
// and is not dragged). Each returns this.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(boolean draggable) {
        return this;
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions a(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions a(float u, float v) {
        return this;
    }
}
