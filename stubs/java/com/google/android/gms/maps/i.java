// Stand-in for Google Play services Maps' OnMarkerDragListener (shrunk name i): a drag of a
// draggable marker starts (a), moves (b) and ends (c).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.e_2;

public interface i {
    void a(e_2 marker);

    void b(e_2 marker);

    void c(e_2 marker);
}
