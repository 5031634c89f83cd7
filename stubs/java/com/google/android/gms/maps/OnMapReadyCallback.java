// Stand-in for Google Play services Maps' OnMapReadyCallback: a(map) is called
// once the map of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void a(GoogleMap map);
}
