/*
 * Tests the map screens opened from the main menu against a GPS fix at 38.8895, -77.0353. It
 * checks that my location centres the map and switches layers, and that a landmark is posted with
 * a position tapped on the map. ScreensTestSupport opens each screen, lets time pass and returns
 * the map in a view.
 */
package com.sollaren.ui.activity;

import static com.sollaren.ui.activity.ScreensTestSupport.awaitReceived;
import static com.sollaren.ui.activity.ScreensTestSupport.map;
import static com.sollaren.ui.activity.ScreensTestSupport.openFromMenu;
import static com.sollaren.ui.activity.ScreensTestSupport.pass;
import static com.sollaren.ui.activity.ScreensTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** My location and landmarks on the map stand-in, with the device's GPS fix. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ScreensMapTest {
    @Rule
    public ScreensTestSupport screens = new ScreensTestSupport();

    @Before
    public void setUp() throws Exception {
        // The provider and last known fix are set before any test opens a screen, so the screens
        // read this fix.
        ShadowLocationManager gps = ScreensTestSupport.gps();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, ScreensTestSupport.fix(38.8895, -77.0353));
    }

    @Test
    public void myLocationCentresTheMapOnTheFix() {
        MyLocationActivity mine = openFromMenu(R.id.myLocationButton, MyLocationActivity.class);
        // Two seconds of run time let the screen take the fix before the map is checked.
        pass(Duration.ofSeconds(2));
        GoogleMap map = map(mine, R.id.myLocationMap);
        assertNotNull(map.getMyLocation());
        assertEquals(38.8895, map.getCameraTarget().latitude, 1e-6);
        assertEquals(-77.0353, map.getCameraTarget().longitude, 1e-6);
        assertEquals(MapController.DEFAULT_ZOOM, map.getCameraZoom(), 0.01);

        // the layers button switches the map to satellite and back, its label following
        Button layers = (Button) mine.findViewById(R.id.myLocationMapLayers);
        layers.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(mine.getString(R.string.map), layers.getText().toString());
        layers.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(mine.getString(R.string.satellite), layers.getText().toString());
    }

    @Test
    public void aLandmarkIsPostedWithThePositionPickedOnTheMap() throws Exception {
        Settings settings = Settings.getInstance();
        // The OR adds this bit while keeping any bits already set in the mask.
        settings.setInt("dev_options_mask", settings.getInt("dev_options_mask") | 131072);
        LandmarkActivity landmark = openFromMenu(R.id.landmarksButton, LandmarkActivity.class);
        pass(Duration.ofSeconds(2));
        // the map drops its pick marker on the device's fix, then a tap moves it
        assertEquals("38.889500", landmark.fields[1].getText());
        ScreensTestSupport.type(landmark.fields[0], "Depot");
        GoogleMap map = map(landmark, R.id.landmarkMap);
        // The tap moves the one pick marker rather than adding a second, and -77.0365 shows as
        // "-77.036500".
        map.clickMap(new LatLng(38.8977, -77.0365));
        assertEquals(1, map.getMarkers().size());
        assertEquals("-77.036500", landmark.fields[2].getText());
        landmark.findViewById(R.id.button_one).performClick();
        String sent = awaitReceived("tsk", 1);
        // The body holds the typed name and the tapped position, not the first fix.
        assertTrue(sent, sent.contains("<rt>11</rt>") && sent.contains("Depot,38.897700,-77.036500"));
        assertTrue(landmark.isFinishing());
        // Exactly one tsk body reached the server for this landmark.
        assertEquals(1, received("tsk").size());
    }
}
