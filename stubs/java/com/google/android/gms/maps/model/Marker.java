// Stand-in for Google Play services Maps' Marker: a marker placed on a map, with
// its position, title and snippet.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    /**
     * Maps makes markers only via GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        if (options.position == null)
            throw new IllegalArgumentException("no position");
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
