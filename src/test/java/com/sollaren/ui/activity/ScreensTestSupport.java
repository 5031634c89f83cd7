package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.component.CustomField;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * A rule: the app set up against the stand-in server, for the worker screens' and orders' tests: the
 * server's seed data with a punch form (-1), a landmark form (-3), coordinates on order WO-501 and a
 * status form for "On site", a first setup, and the screens opened from the main menu's buttons.
 */
final class ScreensTestSupport extends DataTestApp.Server {
    /**
     * Static so that the static helpers (editServer, received) reach the current test's server;
     * before() sets it again for each test.
     */
    private static StandInServer running;

    /** Starts the server and runs the first setup and the orders and messages syncs. */
    @Override
    protected void before() throws Throwable {
        super.before();
        running = server;
        // Edited before the first sync, so the setup the app downloads already carries the new
        // value.
        editServer("setup-1234.xml", "<opm>0</opm>", "<opm>8</opm>");
        // Setup (mask 1, full) runs first, then orders (4), then messages (2). Each must return 0.
        assertEquals(0, sync(1L, true));
        assertEquals(0, sync(4L, false));
        assertEquals(0, sync(2L, false));
        // as the end of the first setup does
        MainApp.firstSetupCompleted = true;
        // Binding completes asynchronously, so the service only exists after the wait below.
        MainApp.getInstance().bindPositionService();
        await("position service", new Callable<Boolean>() {
            public Boolean call() {
                return MainApp.getPositionManagerService() != null;
            }
        });
    }

    /** Changes a data file of the running server. */
    static void editServer(String file, String from, String to) throws Exception {
        File f = new File(running.getDataDir(), file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // Fails with the file name when the text is missing, so a replace that changes nothing
        // cannot pass silently.
        assertTrue(file + " lacks " + from, text.contains(from));
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one update (1 setup, 2 messages, 4 orders) and waits for its result code. */
    static int sync(long mask, boolean full) throws Exception {
        // Element 0 of the sync result is the status code. Idling runs whatever the sync posted to
        // the main thread.
        int status = (Integer) DataTestApp.sync(mask, full)[0];
        ShadowLooper.idleMainLooper();
        return status;
    }

    /** Runs the main looper, 50 ms at a time, until the condition holds (up to 60 s of work on other threads). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 60000 ms. Each round advances the looper 50 ms of virtual time
        // and then sleeps 20 ms of real time so background threads can progress.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            pass(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds in the last
            // round still passes.
            if (System.currentTimeMillis() > end) {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                // Adds the latest alert dialog's message, because a stalled flow often shows up as
                // a dialog.
                throw new AssertionError("timed out waiting for " + what
                        + (shown == null ? "" : "; dialog: " + shadowOf(shown).getMessage()));
            }
            Thread.sleep(20);
        }
    }

    /** Lets time pass on the main looper. */
    static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The map of a screen's map fragment, asked for as the app asks (getMapAsync), on the main looper. */
    static GoogleMap map(FragmentActivity activity, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(ready -> map[0] = ready);
        // The map arrives through the callback once the main looper runs. The result is null if
        // the callback never ran.
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** The device's location manager. */
    static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS fix at a place, taken now. */
    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // 5 m accuracy, stamped with the current wall-clock time.
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Types text into a form field as a user would. */
    static void type(CustomField field, String text) {
        ((EditText) field.getField()).setText(text);
    }

    /** Presses a dialog button (BUTTON_POSITIVE ...); the dialog handles it on the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The bodies the server kept under this XML root (tsk, lio, brk, srm ...), oldest first. */
    static List<String> received(String root) throws Exception {
        File[] files = new File(running.getDataDir(), "received").listFiles();
        // Sorted by file name; the oldest-first order rests on that name order.
        Arrays.sort(files);
        List<String> bodies = new ArrayList<String>();
        for (File f : files) {
            // Dashes on both sides keep one root from matching inside another part of the name.
            if (f.getName().contains("-" + root + "-")) {
                bodies.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return bodies;
    }

    /** Waits until the server has kept count bodies under root and returns the newest. */
    static String awaitReceived(final String root, final int count) throws Exception {
        // The message is built once, at the start, so on timeout it shows what had been received
        // when the wait began.
        await(count + " <" + root + ">, have " + received(root) + " and " + new File(running.getDataDir(), "received").list().length
                + " other", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // At least count, so extra bodies do not stall the wait. The body returned is the
                // newest, which can come after the count-th.
                return received(root).size() >= count;
            }
        });
        List<String> bodies = received(root);
        return bodies.get(bodies.size() - 1);
    }

    /** The activity of this class that the given one started last (the others it started are dropped). */
    static <T extends Activity> T startedBy(Activity from, Class<T> target) {
        Intent intent;
        Intent found = null;
        // Drains the whole queue of started intents so later calls do not see older ones. The last
        // match wins.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                found = intent;
            }
        }
        if (found == null) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            throw new AssertionError(target.getSimpleName() + " not started"
                    + (shown == null ? "" : "; dialog: " + shadowOf(shown).getMessage()));
        }
        // Built from the found intent so that its extras reach the activity.
        return Robolectric.buildActivity(target, found).setup().get();
    }

    /** Opens the main menu, checks the button shows and taps it, then opens the screen it starts. */
    static <T extends Activity> T openFromMenu(int buttonId, Class<T> target) {
        MainApp.gpsEnabled = false;
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View button = menu.findViewById(buttonId);
        // The visibility checked is the parent's, not the button's own.
        assertEquals("menu button hidden", View.VISIBLE, ((View) button.getParent()).getVisibility());
        button.performClick();
        return startedBy(menu, target);
    }
}
