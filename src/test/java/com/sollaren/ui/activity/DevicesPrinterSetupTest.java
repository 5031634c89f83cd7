/*
 * Exercises DeviceActivity's Bluetooth toggle under Robolectric in three cases: enabling the
 * adapter and connecting a printer that is already paired, finding a printer in range and pairing
 * it, and a search that finds nothing. The tests act on the static DeviceActivity.bluetoothToggle
 * and read shared results from MainApp.printerReady, SignaturePrinter and the latest toast. The
 * DevicesTestPrinter.Link rule applies to every test. Bluetooth events are fed in as broadcasts
 * and activity results, and the main looper is idled or advanced so that queued handlers and
 * timeouts run.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DevicesTestPrinter;
import com.sollaren.util.SignaturePrinter;

import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The printer set-up screen: Bluetooth on, a paired printer connected, a printer found and paired. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class, shadows = DevicesTestPrinter.RealSleepClock.class)
public class DevicesPrinterSetupTest {
    /**
     * The shadowed default adapter; each test sets its enabled, discovering and bonded state
     * through shadowOf.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Rule
    public DevicesTestPrinter.Link link = new DevicesTestPrinter.Link();

    @Test
    public void switchTurnsBluetoothOnAndConnectsThePairedPrinter() {
        DevicesTestPrinter.paired();
        // Bluetooth starts off, so the toggle has to ask the system to enable it.
        shadowOf(adapter).setEnabled(false);
        // opened from the Devices button of setup, once set up
        Settings.getInstance().addStatus(32);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.devices).performClick();
        // The DeviceActivity that the setup screen's Devices button started.
        DeviceActivity activity = ScreensTestSupport.startedBy(setup, DeviceActivity.class);
        // The toggle starts unchecked because the adapter is off.
        assertFalse(DeviceActivity.bluetoothToggle.isChecked());

        DeviceActivity.bluetoothToggle.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is enabled before RESULT_OK is returned, as the system would have done, and
        // the looper is then idled so the steps the screen posts after the result can run.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals("Connected to the Bixolon printer.", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceActivity.bluetoothToggle.isChecked());
        assertTrue(DeviceActivity.bluetoothToggle.isClickable());
        assertTrue(MainApp.printerReady);
        assertTrue(DeviceActivity.isDeviceConfigured());
        assertEquals(0, SignaturePrinter.getPrinterStatus());
    }

    @Test
    public void scanFindsThePrinterThenPairsAndConnectsIt() {
        shadowOf(adapter).setEnabled(true);
        DevicesTestPrinter printer = DevicesTestPrinter.inRange();
        // A second device, not a printer, used to check that the results list leaves it out.
        BluetoothDevice headset = adapter.getRemoteDevice("00:22:33:44:55:66");
        shadowOf(headset).setName("Headset");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();

        DeviceActivity.bluetoothToggle.performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals("Searching for printers…", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The printer is broadcast twice alongside the other device; the list below must still
        // hold one entry, so both the duplicate and the non-printer are dropped.
        for (BluetoothDevice found : new BluetoothDevice[] {headset, printer.device, printer.device}) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        // Advances the main looper's clock by 12 seconds; by then the test expects the search to
        // have ended and its results to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, choices.getListView().getCount());
        // Each entry is the device name, a newline, then its address.
        assertEquals("SPP-R200\n" + DevicesTestPrinter.ADDRESS, choices.getListView().getItemAtPosition(0).toString());
        assertFalse(adapter.isDiscovering());
        // the system records the bond that pairing makes
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer.device));
        // Choosing the entry pairs the printer; setting the bonded devices just before lets the
        // screen see it as bonded.
        shadowOf(choices).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        assertEquals(BluetoothDevice.BOND_BONDED, printer.device.getBondState());
        assertEquals("Connected to the Bixolon printer.", ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceActivity.bluetoothToggle.isChecked());
        assertTrue(MainApp.printerReady);
    }

    @Test
    public void scanThatFindsNoPrinterSaysSoAndResetsTheSwitch() {
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildActivity(DeviceActivity.class).setup().get();

        DeviceActivity.bluetoothToggle.performClick();
        // Nothing is broadcast, so after the same 12 seconds the search ends with no results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        assertEquals("No Printers Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After a failed search the toggle is unchecked but can be clicked again, and no printer
        // is marked ready.
        assertFalse(DeviceActivity.bluetoothToggle.isChecked());
        assertTrue(DeviceActivity.bluetoothToggle.isClickable());
        assertFalse(MainApp.printerReady);
    }
}
