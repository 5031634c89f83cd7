// Stand-in for Google Play services Maps' Marker (shrunk name e_2): a marker placed on a map.
// a() position, b() title, c() snippet.
package com.google.android.gms.maps.model;

public final class e_2 {
    private final LatLng position;
    private final String title;
    private final String snippet;

    public e_2(MarkerOptions options) {
        if (options.position == null)
            throw new IllegalArgumentException("no position");
        position = options.position;
        title = options.title;
        snippet = options.snippet;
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
}
