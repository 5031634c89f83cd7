// Stand-in for Google Play services Maps' OnMapClickListener (shrunk name g): a(LatLng) is told
// where the map was tapped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface g {
    void a(LatLng point);
}
