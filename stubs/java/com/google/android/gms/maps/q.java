// Stand-in for Google Play services Maps' OnMapReadyCallback (shrunk name q): a(map) is called
// once the map of a SupportMapFragment is ready.
package com.google.android.gms.maps;

public interface q {
    void a(c_2 map);
}
