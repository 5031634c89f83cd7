// Stand-in for Google Play services Maps' BitmapDescriptorFactory:
// fromBitmap(Bitmap) makes a marker icon from a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null)
            throw new NullPointerException("bitmap");
        return new BitmapDescriptor();
    }
}
