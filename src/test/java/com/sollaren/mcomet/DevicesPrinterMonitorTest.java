/*
 * Drives the printer connection monitor through a power cycle of the paired DevicesTestPrinter.
 * The test connects the printer, switches it off and on, and advances the main looper in 10-second
 * steps so the monitor's checks run. The Link rule and the RealSleepClock shadow both come from
 * DevicesTestPrinter.
 */
package com.sollaren.mcomet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.sollaren.ui.activity.DeviceActivity;
import com.sollaren.util.DevicesTestPrinter;
import com.sollaren.util.SignaturePrinter;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The connection monitor: a printer switched off is reported and reconnected once it is back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class, shadows = DevicesTestPrinter.RealSleepClock.class)
public class DevicesPrinterMonitorTest {
    @Rule
    public DevicesTestPrinter.Link link = new DevicesTestPrinter.Link();

    @Test
    public void printerSwitchedOffIsReportedAndReconnectedWhenBack() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        DeviceActivity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The connection must succeed before onPrinterConnected, and no toast may appear before
        // the printer is switched off.
        assertTrue(SignaturePrinter.connectPrinter());
        MainApp.onPrinterConnected();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());

        printer.powerOff();
        tickUntil("Disconnected from SPP-R200");
        printer.powerOn();
        tickUntil("Re-connected to SPP-R200...");

        // After the reconnect, the monitor timer is still set and the printer reports status 0.
        assertNotNull(MainApp.monitorTimer);
        assertEquals(0, SignaturePrinter.getPrinterStatus());
    }

    /** Lets the monitor's 10-second checks run until one shows the toast. */
    private static void tickUntil(String toast) {
        // Takes at most six 10-second steps, one minute of looper time, for each expected message,
        // and stops as soon as the latest toast matches. The assert that follows reports the last
        // toast seen.
        for (int i = 0; i < 6 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
