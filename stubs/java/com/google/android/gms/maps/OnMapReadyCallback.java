// Stand-in for Google Play services Maps' OnMapReadyCallback: onMapReady(map) is
// called once the map of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
