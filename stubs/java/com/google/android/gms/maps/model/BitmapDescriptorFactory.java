// Stand-in for Google Play services Maps' BitmapDescriptorFactory:
// a(Bitmap) makes a marker icon from a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor a(Bitmap bitmap) {
        if (bitmap == null)
            throw new NullPointerException("bitmap");
        return new BitmapDescriptor();
    }
}
