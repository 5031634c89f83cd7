// Stand-in for Google Play services Maps' UiSettings (the type GoogleMap.getUiSettings() gives): three on/off
// settings of the map's own controls, ignored (the stand-in map draws no controls).
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
