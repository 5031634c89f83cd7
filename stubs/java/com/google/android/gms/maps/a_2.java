// Stand-in for Google Play services Maps' CameraUpdate (shrunk name a_2): a camera move that
// b_2 makes and c_2.a/b apply, either to a point and zoom or to fit bounds with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class a_2 {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    a_2(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
