/*
 * Wraps a map fragment in a host activity. It binds the fragment and an optional map-type button
 * at construction and configures the map once it is ready. In pick mode (addMarkerOnFix), taps,
 * drags and the first location fix move a single marker and report its position to the callback.
 * Otherwise, labelled custom markers can be added and the camera fitted around them and the user.
 * map is null until onMapReady runs, so its users need the map ready first.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapController implements OnMapReadyCallback {
    public static int DEFAULT_ZOOM = 15;

    /**
     * Passing NO_ZOOM as the zoom skips location following when the map becomes ready.
     */
    public static int NO_ZOOM = -1;

    /**
     * Assigned only in onMapReady; toggleMapType, placeMarker, addCustomMarker and zoomToMarkers
     * all dereference it.
     */
    GoogleMap map;
    /**
     * Created on the first addCustomMarker call, together with titleView and snippetView; the same
     * inflated layout is refilled for every marker.
     */
    private IconGenerator markerIconFactory;
    private TextView titleView, snippetView;
    /**
     * firstFix limits fix-based placement to one marker; addMarkerOnFix selects pick mode;
     * userInteracting, set by markUserInteracted, halts polling and the delayed cancel.
     */
    boolean firstFix = true, addMarkerOnFix, userInteracting;
    /**
     * Shared handler on which location polling and the delayed ready check run.
     */
    Handler handler;
    private boolean markerTapEnabled;
    ActionCallback callback;
    /**
     * Holds markers from addCustomMarker for zoomToMarkers; map.clear in placeMarker removes them
     * from the map but not from this list.
     */
    private List markers;
    private int mapFragmentId, buttonId;
    /**
     * Zoom used when following the location fix; NO_ZOOM disables following at ready time.
     */
    int zoom;
    private FragmentActivity activity;

    /**
     * callback may be null; then no tap, drag or marker listeners are installed and no delayed
     * cancel is scheduled.
     */
    public MapController(FragmentActivity activity, Handler handler, int mapFragmentId, int buttonId, int zoom, boolean addMarkerOnFix, boolean markerTapEnabled, ActionCallback callback) {
        this.activity = activity;
        this.handler = handler;
        this.mapFragmentId = mapFragmentId;
        this.buttonId = buttonId;
        this.zoom = zoom;
        this.addMarkerOnFix = addMarkerOnFix;
        this.markerTapEnabled = markerTapEnabled;
        this.callback = callback;
        markers = new ArrayList();

        // Runs after every field is set, so onMapReady, invoked later through getMapAsync, reads
        // initialized state.
        bindMapFragment(activity);
    }

    private void bindMapFragment(FragmentActivity activity) {
        SupportMapFragment mapFragment = (SupportMapFragment) activity
                .getSupportFragmentManager()
                .findFragmentById(mapFragmentId);
        // Without the fragment nothing is bound and map stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);

            Button button = (Button) activity.findViewById(buttonId);
            // The toggle button is optional in the activity's layout.
            if (button != null)
                button.setOnClickListener(new MapToggleClickListener(this));
        }
    }

    /**
     * The label names the type the next press switches to: in hybrid it shows satellite and
     * switches to normal, otherwise it shows map and switches to hybrid.
     */
    void toggleMapType(View view) {
        if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            ((Button) view).setText(activity.getResources().getString(R.string.satellite));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            ((Button) view).setText(activity.getResources().getString(R.string.map));
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
    }

    void placeMarker(LatLng latLng) {
        // clear removes every marker on the map, custom ones included, so at most one placed
        // marker remains.
        map.clear();
        // Draggable, so MarkerDragListener can re-place it at the drop point.
        map.addMarker(new MarkerOptions()
                .position(latLng).draggable(true));
        // The position is reported only in pick mode with a callback, the same condition under
        // which taps and drags are wired.
        if ((addMarkerOnFix) && (callback != null))
            callback.onPositionSelected(latLng.latitude, latLng.longitude);
    }

    private void startLocationWatch() {
        LocationManager locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, an error is shown and no polling starts.
        if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            Dialogs.showError(activity, R.string.position_restricted_error);
        } else if (map != null) {
            // The first poll comes after one second; LocationPollRunnable then reposts itself
            // every second until a fix arrives.
            handler.postDelayed(new LocationPollRunnable(this), 1000L);
        }
    }

    /**
     * Stops further polling and suppresses the delayed onCancel from MapReadyDelayedRunnable.
     */
    public void markUserInteracted() {
        userInteracting = true;
    }

    @Override
    public void onMapReady(GoogleMap newMap) {
        this.map = newMap;
        this.map.getUiSettings().b(true);
        this.map.getUiSettings().a(true);
        this.map.getUiSettings().c(false);
        // Enables the device location layer, which getMyLocation in polling and zoomToMarkers
        // depends on.
        this.map.setMyLocationEnabled(true);
        if (this.zoom != NO_ZOOM) {
            startLocationWatch();
        }
        if (this.callback != null) {
            if (this.addMarkerOnFix) {
                // The tap and drag listeners are installed only in pick mode.
                this.map.setOnMapClickListener(new MapClickListener(this));
                this.map.setOnMarkerDragListener(new MarkerDragListener(this));
            }
            if (this.markerTapEnabled) {
                this.map.setOnMarkerClickListener(new MarkerClickListener(this));
            }
            // After one second, if the user has not touched the map, the callback receives
            // onCancel; this is scheduled only when a callback exists.
            this.handler.postDelayed(new MapReadyDelayedRunnable(this), 1000L);
        }
    }

    public void addCustomMarker(String markerTitle, String markerText, double latitude, double longitude) {
        if (markerIconFactory == null) {
            markerIconFactory = new IconGenerator(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerLayout = inflater.inflate(R.layout.custom_map_marker, null);
            markerIconFactory.setContentView(markerLayout);
            markerIconFactory.setBackground(null);
            titleView = (TextView) markerLayout.findViewById(R.id.customMapMarkerTitle);
            snippetView = (TextView) markerLayout.findViewById(R.id.customMapMarkerSnippet);
        }
        LatLng position = new LatLng(latitude, longitude);
        // The texts are set on the shared layout before makeIcon renders it, so each marker's
        // bitmap carries its own title and snippet.
        titleView.setText(markerTitle);
        snippetView.setText(markerText);

        // The anchor is taken from the generator so it matches the icon it just rendered.
        Marker marker = map.addMarker(new MarkerOptions().title(markerTitle).snippet(markerText).position(position).icon(BitmapDescriptorFactory.fromBitmap(markerIconFactory.makeIcon())).anchor(markerIconFactory.getAnchorU(), markerIconFactory.getAnchorV()));
        markers.add(marker);
    }

    /**
     * Clears the interaction flag and restarts the watch so the camera follows again; firstFix
     * stays false, so no new marker is placed.
     */
    public void onResumeMap() {
        userInteracting = false;
        startLocationWatch();
    }

    /**
     * Fits the camera around the user's fix and every custom marker, with 50 dp padding; with no
     * fix and no markers, the camera is left unchanged.
     */
    public void zoomToMarkers() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	    /* Include our position to bounds */
        Location location = map.getMyLocation();
        if (location != null) {
            boundsBuilder.include(new LatLng(location.getLatitude(),
                    location.getLongitude()));
        }
        // The bounds builder needs at least one included point, so build runs only when the fix or
        // a marker was added.
        if ((location != null) || (markers.size() > 0)) {
	        /* Add markers */
            Iterator iterator = markers.iterator();
            Marker marker;
            while (iterator.hasNext()) {
                marker = (Marker) iterator.next();
                boundsBuilder.include(marker.getPosition());
            }
	        /* Apply a camera update covering the bounds */
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                    Dialogs.dpToPx(50));
            map.moveCamera(update);
        }
    }
}
