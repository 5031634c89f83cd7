// Stand-in for Google Play services Maps' BitmapDescriptor (the icon type model.b_2.a gives):
// holds the bitmap a marker shows.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
