// Stand-in for Google Play services Maps' OnMarkerClickListener (shrunk name h): a(marker) is told
// which marker was tapped and returns true when it consumed the tap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.e_2;

public interface h {
    boolean a(e_2 marker);
}
