// Stand-in for Google Play services Maps' GoogleMap and its listener interfaces
// OnMapClickListener, OnMarkerClickListener and OnMarkerDragListener. It draws nothing: it keeps
// its markers, map type and camera, gives the device's last known position as "my location", and
// hands taps that its caller delivers (clickMap, clickMarker) to the listeners the app set.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Map type (1 normal, 4 hybrid). */
    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Turns the my-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The newest last known position of the device, or null while the my-location layer is off. */
    public Location getMyLocation() {
        if (!myLocationEnabled)
            return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (RuntimeException e) {
                // No such provider or no permission: no position from it.
            }
        }
        return best;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Moves the camera (an animation on a real map; the end position here). */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    private void apply(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            cameraZoom = Math.min(MAX_ZOOM, Math.max(0f, update.zoom));
            return;
        }
        cameraTarget = update.bounds.getCenter();
        // The zoom that fits the bounds needs the map's size; before the view is laid out the
        // zoom is left as it is.
        if (view != null && view.getWidth() > 2 * update.padding && view.getHeight() > 2 * update.padding)
            cameraZoom = fitZoom(update.bounds, view.getWidth() - 2 * update.padding,
                    view.getHeight() - 2 * update.padding, view.getResources().getDisplayMetrics().density);
    }

    /** The largest zoom at which the bounds fit in width x height pixels (256 dp world at zoom 0). */
    private static float fitZoom(LatLngBounds bounds, int width, int height, float density) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double tile = 256.0 * density;
        double zoom = MAX_ZOOM;
        if (lngFraction > 0)
            zoom = Math.min(zoom, Math.log(width / (tile * lngFraction)) / Math.log(2));
        if (latFraction > 0)
            zoom = Math.min(zoom, Math.log(height / (tile * latFraction)) / Math.log(2));
        return (float) Math.max(0, zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    // What whoever looks at or taps the map uses.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** A tap on the map at the given point. */
    public void clickMap(LatLng point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /** A tap on a marker; true when the listener consumed it. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** onMapClick is told where the map was tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** onMarkerClick is told which marker was tapped and returns true when it consumed the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** A drag of a draggable marker starts, moves and ends. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
