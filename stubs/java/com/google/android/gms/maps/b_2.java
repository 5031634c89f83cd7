// Stand-in for Google Play services Maps' CameraUpdateFactory (shrunk name b_2):
// a(LatLng, float) centres on a point at a zoom level; a(LatLngBounds, int) fits bounds with a
// padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class b_2 {
    public static a_2 a(LatLng target, float zoom) {
        return new a_2(target, zoom, null, 0);
    }

    public static a_2 a(LatLngBounds bounds, int padding) {
        return new a_2(null, 0f, bounds, padding);
    }
}
