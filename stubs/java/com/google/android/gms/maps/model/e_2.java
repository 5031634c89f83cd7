// Stand-in for Google Play services Maps' Marker (shrunk name e_2): a marker placed on a map.
// a() position, b() title, c() snippet; the rest is kept for whoever looks at the map.
package com.google.android.gms.maps.model;

public final class e_2 {
    private LatLng position;
    private final String title;
    private final String snippet;
    public final boolean draggable;
    public final BitmapDescriptor icon;
    public final float anchorU, anchorV;

    public e_2(MarkerOptions options) {
        if (options.position == null)
            throw new IllegalArgumentException("no position");
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng a() {
        return position;
    }

    public String b() {
        return title;
    }

    public String c() {
        return snippet;
    }

    /** Moves the marker, as a drag does. */
    public void setPosition(LatLng position) {
        this.position = position;
    }
}
