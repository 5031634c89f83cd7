package com.sollaren.mcomet;

import static org.junit.Assert.assertTrue;

import com.sollaren.data.Settings;
import com.sollaren.data.UrlStore;
import com.sollaren.ui.activity.OrderActivity;
import com.sollaren.update.UpdateListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Test application: MainApp as the manifest names it, with what static fields keep from an earlier
 * test put back as a fresh process has it, since Robolectric gives every test a fresh database while
 * static fields outlive the test: the stores' database handle, their singletons (read anew from the
 * fresh database), the app's flags and bound services, and the orders screen's pending status. The
 * services the app binds are created for real (robolectric.bindRealServices).
 */
public class DataTestApp extends MainApp {
    static {
        // Set when the class loads and again at 76, so the property is in place before
        // super.onCreate binds the app's services.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Override
    public void onCreate() {
        try {
            // Runs before the clears, while the fields still hold the earlier test's database
            // handle.
            com.sollaren.data.DataStore.closeHelper();
            clear("com.sollaren.data.DataStore", "db");
            clear("com.sollaren.data.DataStore", "helper");
            // These are only nulled; the stores at 45 are instead built anew here.
            for (String c : new String[] {"Settings", "ConfirmationStore", "MessageStore", "LostFormDataStore", "SystemUserStore"}) {
                clear("com.sollaren.data." + c, "instance");
            }
            // Set before the stores below are constructed, so any constructor that reads the app
            // context gets this test's.
            Field context = MainApp.class.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, getApplicationContext());
            for (String c : new String[] {"UrlStore", "PinCodeStore", "UserStore", "GroupStore", "FormulaStore", "FormScreenStore",
                    "FormTemplateStore", "FieldValueStore", "WorkerStatusStore", "OrderStore", "EmployeeStore", "TimekeepingStore"}) {
                Class<?> store = Class.forName("com.sollaren.data." + c);
                // The stores' no-argument constructors are not public, hence setAccessible.
                Constructor<?> make = store.getDeclaredConstructor();
                make.setAccessible(true);
                Field f = store.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, make.newInstance());
            }
        } catch (Exception e) {
            // A renamed class or field stops the app's start, with the reflection error as the
            // cause.
            throw new RuntimeException(e);
        }
        // Every flag back to false, as a fresh process has it.
        printerReady = networkAvailable = formsLocked = gpsEnabled = syncPending = setupInProgress = clockedIn = dataLoaded = false;
        pendingForms = formItems = null;
        customFields = null;
        lastSyncTime = 0;
        setDataRestored(false);
        monitorTimer = null;
        utilityTimerService = null;
        positionManagerService = null;
        httpPosterService = null;
        updateService = null;
        // After the loop, so the orders screen holds this test's new OrderStore and not the
        // earlier one.
        OrderActivity.orderList = com.sollaren.data.OrderStore.getInstance();
        OrderActivity.pendingStatus = null;
        OrderActivity.pendingStatusId = 0L;
        OrderActivity.pendingOrderId = -1L;
        OrderActivity.pendingPurge = OrderActivity.formOnly = OrderActivity.taskLaunched = OrderActivity.timeTracking = false;
        OrderActivity.pendingFlag = OrderActivity.statusMode = false;
        OrderActivity.statusTime = 0;
        OrderActivity.statusIndex = -1;
        OrderActivity.currentOrder = null;
        System.setProperty("robolectric.bindRealServices", "true");
        // Last, so the app's start sees only the reset state.
        super.onCreate();
    }

    /** Runs one update (1 setup, 2 messages, 4 orders) and waits for its listener: {status, details}. */
    public static Object[] sync(long mask, boolean full) throws Exception {
        // An array and a latch let the listener, run on another thread, hand back both values.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        getUpdateService().enqueue(mask, full, new UpdateListener() {
            public void onResult(int status, String details) {
                result[0] = status;
                result[1] = details;
                done.countDown();
            }
        });
        // After 60 s the test fails with "no reply" rather than hanging.
        assertTrue("no reply", done.await(60, TimeUnit.SECONDS));
        return result;
    }

    /**
     * Static fields only: the target object is null.
     */
    private static void clear(String className, String fieldName) throws Exception {
        Field f = Class.forName(className).getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * A rule: the stand-in server for one test, with its files in a folder of its own, and the app
     * pointed at it and set to its account (1234, user 1).
     */
    public static class Server extends TemporaryFolder {
        public StandInServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            // Drains what the app's start queued on the main looper before the URL and account are
            // set.
            ShadowLooper.idleMainLooper();
            // Port 0 takes any free port; the URL below uses the one actually bound.
            server = StandInServer.start(0, getRoot());
            UrlStore.getInstance().setUrl("http://localhost:" + server.getPort() + "/mcomet");
            Settings settings = Settings.getInstance();
            settings.setInt("use_ptn", 0);
            settings.setString("account_num", "1234");
            settings.setString("user_num", "1");
        }

        @Override
        protected void after() {
            // The server stops before super.after deletes its folder.
            server.stop();
            super.after();
        }
    }
}
