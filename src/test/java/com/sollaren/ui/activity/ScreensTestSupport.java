package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sollaren.data.EmployeeStore;
import com.sollaren.data.OrderStore;
import com.sollaren.data.Settings2;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.component.CustomField;
import com.sollaren.update.UpdateListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The app set up against the stand-in server, for the worker screens' and orders' tests: the
 * server's seed data with a punch form (-1), a landmark form (-3), coordinates on order WO-501 and a
 * status form for "On site", a first setup, and the screens opened from the main menu's buttons.
 */
final class ScreensTestSupport {
    static StandInServer server;

    private ScreensTestSupport() {
    }

    /** Starts the server in dir, points the app at it and runs the first setup and the orders and messages syncs. */
    static void start(File dir) throws Exception {
        ShadowLooper.idleMainLooper();
        for (File f : new File(StandInServer.HOME, "seed").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        edit(dir, "setup-1234.xml", "<stk>1;2;3;4</stk><opm>0</opm>", "<stk>0;0;502;0</stk><opm>8</opm>");
        edit(dir, "setup-1234.xml", "</tfs>", "<fs><rid>-1</rid><n>Punch</n><tm>0</tm><c>255</c><c2>0</c2><r>1</r>"
                + "<f>Employee,Note,,,,,,,,</f><d>,,,,,,,,,,,,,,</d></fs><fs><rid>-3</rid><n>Landmark</n><tm>0</tm><c>15</c><c2>0</c2>"
                + "<r>7</r><f>Name,Latitude,Longitude,,,,,,,</f><d>,,,,,,,,,,,,,,</d></fs></tfs>");
        edit(dir, "orders.xml", "LAT:38.8977\nLON:-77.0365", "LAT: 38.8977\nLON: -77.0365");
        server = StandInServer.start(0, dir);
        UrlStore.createTable3().setUrl("http://localhost:" + server.getPort() + "/mcomet");

        // Stores and screen flags held in static fields outlive a test
        OrderStore.createTable3().clearAll();
        OrderStore.createTable3().setSorting(false, false);
        TimekeepingStore.createTable3().clearAll();
        TimekeepingStore.createTable3().openEntry = null;
        TimekeepingStore.createTable3().status = 0;
        EmployeeStore.createTable3().clearAll();
        MainApp.printerReady = false;
        MainApp.syncPending = false;
        OrderActivity.currentOrder = null;
        OrderActivity.taskLaunched = false;
        OrderActivity.timeTracking = false;
        OrderActivity.pendingFlag = false;
        OrderActivity.formOnly = false;
        OrderActivity.statusTime = 0;

        Settings2 settings = Settings2.getInstance();
        settings.setInt("use_ptn", 0);
        settings.setString("account_num", "1234");
        settings.setString("user_num", "1");
        assertEquals(0, sync(1L, true));
        assertEquals(0, sync(4L, false));
        assertEquals(0, sync(2L, false));
        // as the end of the first setup does
        MainApp.firstSetupCompleted = true;
        MainApp.getInstance().bindPositionService();
        await("position service", new Callable<Boolean>() {
            public Boolean call() {
                return MainApp.getPositionManagerService() != null;
            }
        });
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        MainApp.firstSetupCompleted = false;
    }

    private static void edit(File dir, String file, String from, String to) throws Exception {
        File f = new File(dir, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        assertTrue(file + " lacks " + from, text.contains(from));
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Changes a data file of the running server. */
    static void editServer(String file, String from, String to) throws Exception {
        edit(server.getDataDir(), file, from, to);
    }

    /** Runs one update (1 setup, 2 messages, 4 orders) and waits for its result code. */
    static int sync(long mask, boolean full) throws Exception {
        final int[] result = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        MainApp.getUpdateService().enqueue(mask, full, new UpdateListener() {
            public void onResult(int status, String details) {
                result[0] = status;
                done.countDown();
            }
        });
        assertTrue("no reply", done.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    /** Runs the main looper, 50 ms at a time, until the condition holds (up to 20 s of work on other threads). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            pass(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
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
        File[] files = new File(server.getDataDir(), "received").listFiles();
        Arrays.sort(files);
        List<String> bodies = new ArrayList<String>();
        for (File f : files) {
            if (f.getName().contains("-" + root + "-")) {
                bodies.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return bodies;
    }

    /** Waits until the server has kept count bodies under root and returns the newest. */
    static String awaitReceived(final String root, final int count) throws Exception {
        await(count + " <" + root + ">, have " + received(root) + " and " + new File(server.getDataDir(), "received").list().length
                + " other", new Callable<Boolean>() {
            public Boolean call() throws Exception {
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
        return Robolectric.buildActivity(target, found).setup().get();
    }

    /** Opens the main menu, checks the button shows and taps it, then opens the screen it starts. */
    static <T extends Activity> T openFromMenu(int buttonId, Class<T> target) {
        MainApp.gpsEnabled = false;
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View button = menu.findViewById(buttonId);
        assertEquals("menu button hidden", View.VISIBLE, ((View) button.getParent()).getVisibility());
        button.performClick();
        return startedBy(menu, target);
    }
}
