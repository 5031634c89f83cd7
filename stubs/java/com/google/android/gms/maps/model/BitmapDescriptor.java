// Stand-in for Google Play services Maps' BitmapDescriptor (the icon type that
// BitmapDescriptorFactory.fromBitmap gives): a marker's icon, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
