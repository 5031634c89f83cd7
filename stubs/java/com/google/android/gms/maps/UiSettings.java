// Stand-in for Google Play services Maps' UiSettings (the type c_2.d() gives): three on/off
// settings of the map's own controls, kept only (the stand-in map draws no controls).
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean myLocationButtonEnabled = true;
    public boolean zoomControlsEnabled;
    public boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void a(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void b(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void c(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
