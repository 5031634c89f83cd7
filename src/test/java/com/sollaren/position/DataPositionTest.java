/*
 * Feeds GPS fixes through Robolectric's LocationManager shadow into PositionManagerService and
 * checks what the Server rule's server receives. One test checks a binary tracking upload, the
 * other a panic record carrying the same coordinates. setUp binds the position service and sets
 * user 1001 with a send threshold of 1. Each test then repeats the same fix every 100 ms until the
 * wanted request shows up, or fails after 60 s.
 */
package com.sollaren.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** GPS fix from the device, through the jump filter, to the tracking upload; panic on the same path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataPositionTest {
    @Rule
    public DataTestApp.Server stand = new DataTestApp.Server();

    private Settings settings;

    @Before
    public void setUp() throws Exception {
        settings = Settings.getInstance();
        settings.setInt("user_id", 1001);
        settings.setInt("send_threshold", 1);
        // The service is bound explicitly, and the idle that follows delivers the connection
        // before it is read.
        MainApp.getInstance().bindPositionService();
        ShadowLooper.idleMainLooper();
        assertNotNull(MainApp.getPositionManagerService());
    }

    /** Puts the device at a place and waits until a file with the root shows up at the server. */
    private byte[] feedUntilReceived(String root) throws Exception {
        LocationManager lm = (LocationManager) MainApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Each pass builds a new fix at the same place, stamped with the current time, and idles
        // the looper both before and after posting it.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(38.8977);
            loc.setLongitude(-77.0365);
            loc.setAccuracy(10);
            loc.setTime(System.currentTimeMillis());
            ShadowLooper.idleMainLooper();
            shadowOf(lm).simulateLocation(loc);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            File[] files = new File(stand.server.getDataDir(), "received").listFiles();
            for (File f : files) {
                byte[] body = Files.readAllBytes(f.toPath());
                // Requests are told apart by the XML root element at the start of the body.
                if (new String(body, "ISO-8859-1").startsWith("<" + root + ">")) {
                    return body;
                }
            }
        }
        throw new AssertionError("nothing received");
    }

    @Test
    public void filteredFixIsUploaded() throws Exception {
        settings.setInt("dev_options_mask", 16384);
        PositionManagerService service = MainApp.getPositionManagerService();
        // The filter is updated and the uploader is started before any fix is fed.
        service.updateJumpFilter();
        service.setUploadsEnabled(true);
        service.startUploader();

        byte[] body = feedUntilReceived("pos");
        String text = new String(body, "ISO-8859-1");
        assertTrue(text, text.startsWith("<pos><uif><uid>1001</uid></uif><n>1</n></pos>***"));
        // The binary record starts right after "***". After skipping 8 bytes come latitude and
        // longitude as ints in millionths of a degree: 38.8977 becomes 38897700 and -77.0365
        // becomes -77036500. A delta of 1 allows for rounding, and the source byte follows.
        DataInputStream fix = new DataInputStream(new ByteArrayInputStream(body, text.indexOf("***") + 3, 24));
        fix.skipBytes(8);
        assertEquals(38897700, fix.readInt(), 1);
        assertEquals(-77036500, fix.readInt(), 1);
        assertEquals('G', (char) fix.readByte());
        assertTrue(service.getUploader().getStatusText().contains("Positions sent: 1"));
    }

    @Test
    public void panicSendsItsRecordWithThePosition() throws Exception {
        PositionManagerService service = MainApp.getPositionManagerService();
        // The panic record needs a known position, so a fix is requested and awaited first.
        service.forceGetPos();
        feedUntilReceivedPosition(service);
        PanicEventHandler.getInstance().togglePanic();
        assertEquals(1, settings.getInt("panic_activated"));
        String text = new String(feedUntilReceived("tsk"), "UTF-8");
        // The record carries the coordinates as decimal text, matching the fix fed in.
        assertTrue(text, text.contains("<rt>2054</rt>") && text.contains("PANIC,0,1,0,0,0,38.8977,-77.0365"));
        // Turns the panic off so its state does not stay on after the test.
        PanicEventHandler.getInstance().forcePanicOff();
    }

    private void feedUntilReceivedPosition(PositionManagerService service) throws Exception {
        LocationManager lm = (LocationManager) MainApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Unlike feedUntilReceived, these fixes have no accuracy set, and the loop stops once the
        // service holds a valid position.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && service.getLastValidPosition() == null; ) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(38.8977);
            loc.setLongitude(-77.0365);
            loc.setTime(System.currentTimeMillis());
            ShadowLooper.idleMainLooper();
            shadowOf(lm).simulateLocation(loc);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertNotNull(service.getLastValidPosition());
    }
}
