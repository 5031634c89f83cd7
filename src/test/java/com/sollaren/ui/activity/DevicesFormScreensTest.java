/*
 * Drives a TaskActivity form under Robolectric through its device paths: printing to a paired test
 * printer, reading from the sled reader on the camera key, launching a ZXing scan and receiving
 * NFC tags. The printing tests pair a DevicesTestPrinter, connect through the static
 * SignaturePrinter, then read back printer.printed(); tearDown disconnects afterwards so that
 * connection does not carry into the next test. The reader and NFC tests mark a field as focused
 * first, because the activity puts incoming values into the view that Robolectric reports as
 * current focus. Results that arrive asynchronously are polled with FormsTestSupport.await instead
 * of being asserted at once.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sollaren.data.ChildTaskRec;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.scanner.KomatacScanner;
import com.sollaren.ui.component.CustomField;
import com.sollaren.util.DevicesTestPrinter;
import com.sollaren.util.SignaturePrinter;
import com.sonimtech.sdkplugin.XPandManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The devices on a form: printing it, the sled's barcode reader, the camera barcode scan and NFC tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class, shadows = DevicesTestPrinter.RealSleepClock.class)
public class DevicesFormScreensTest {
    /**
     * JUnit rule whose received method checks what a form sent.
     */
    @Rule
    public FormsTestSupport server = new FormsTestSupport();

    @After
    public void tearDown() {
        // Runs after every test, including those that never connected a printer.
        SignaturePrinter.disconnectPrinter();
    }

    @Test
    public void printMenuPrintsTheFormOnTheConnectedPrinter() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        // Set before the form opens; the menu built afterwards must then contain item 8.
        Settings.getInstance().setInt("use_print_form", 1);
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        a.fields[0].setText("Ann Lee");
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(8));

        shadowOf(a).clickMenuItem(8);

        String printed = printer.printed();
        // The form title must appear on a line of its own.
        assertTrue(printed, printed.contains("Quick note\n"));
        // The field caption must come before the value typed into it.
        assertTrue(printed, printed.indexOf("Customer") < printed.indexOf("Ann Lee"));
    }

    @Test
    public void printedChildRecordsShowTheirChosenValue() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        // A record with two values: a Vector holding the chosen item, then a plain string.
        ChildTaskRec rec = new ChildTaskRec(2);
        rec.values.addElement(new Vector(Collections.singletonList("Bolt")));
        rec.values.addElement("4");
        // Placed in the static cache under key -1 so exportRecords can read it; the finally block
        // removes it so no entry is left for later tests.
        ChildTaskActivity.cache.put(-1, new VectorPair(new Vector(Collections.singletonList(rec)), null));
        try {
            ChildTaskActivity.exportRecords(-1, 1, 1, 2, new Vector(Arrays.asList("Item", "Qty")));
        } finally {
            ChildTaskActivity.cache.remove(-1);
        }
        String printed = printer.printed();
        // Although the first value is held in a Vector, its single item must print as plain text
        // on its own line after the Item caption.
        assertTrue(printed, printed.indexOf("Item") < printed.indexOf("Bolt\n"));
    }

    @Test
    public void sendingPrintsTheFormWhenTheSettingsAskForIt() throws Exception {
        DevicesTestPrinter printer = DevicesTestPrinter.paired();
        assertTrue(SignaturePrinter.connectPrinter());
        Settings.getInstance().setInt("use_print_form", 1);
        // With both flags set, the test expects the send button to print the form as well.
        Settings.getInstance().setInt("use_print_send", 1);
        final TaskActivity a = FormsTestSupport.open(502, "Quick note");
        a.fields[0].setText("Ann Lee");

        a.findViewById(R.id.button_one).performClick();
        // Confirms the form reached the server, its data starting with the typed value, before
        // waiting on the printer.
        server.received("tsk", "<d>Ann Lee,");
        // Printing follows the send asynchronously, so the test polls until the printed text holds
        // the value.
        FormsTestSupport.await(() -> printer.printed().contains("Ann Lee"));
        assertTrue(printer.printed().contains("Quick note\n"));
    }

    @Test
    public void cameraKeyReadsABarcodeIntoTheFocusedFieldWithTheSuccessSound() throws Exception {
        TaskActivity a = openWithReader();
        focus(a, a.fields[0]);
        // The reader returns whatever string is aimed at when it is next triggered.
        XPandManager.getXpandInstance().aimAt("Acme Ltd");

        // onKeyDown must report the camera key as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        FormsTestSupport.await(() -> "Acme Ltd".equals(a.fields[0].getText()));
        // Only the success player starts; the failure player is still PREPARED, which shows both
        // sounds were loaded and only one was played.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.successSound).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(a.failureSound).getState());
    }

    @Test
    public void barcodeTheFieldRefusesPlaysTheFailureSound() throws Exception {
        TaskActivity a = openWithReader();
        // On form 502 this field keeps digits only, as FormsEngineTest's typing test shows, so a
        // value with letters and a dash is refused.
        focus(a, a.fields[1]);
        XPandManager.getXpandInstance().aimAt("CODE-39");

        a.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        FormsTestSupport.await(() -> shadowOf(a.failureSound).getState() == ShadowMediaPlayer.State.STARTED);
        // The refused value leaves the field empty.
        assertEquals("", a.fields[1].getText());
    }

    @Test
    public void cameraScanResultGoesIntoTheFocusedField() throws Exception {
        PackageInfo zxing = new PackageInfo();
        zxing.packageName = "com.google.zxing.client.android";
        // With a package of this name installed, the test expects the scan item 104 to be visible
        // once the menu is prepared.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(zxing);
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        focus(a, a.fields[0]);
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(104).isVisible());

        shadowOf(a).clickMenuItem(104);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Returns a result as the scanner app does, with the text in the SCAN_RESULT extra.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Acme Inc"));
        assertEquals("Acme Inc", a.fields[0].getText());
    }

    @Test
    public void nfcTextTagGoesIntoTheFocusedFieldAndIsIgnoredWithNoneFocused() throws Exception {
        // Makes Robolectric's paused AsyncTasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        focus(a, a.fields[0]);
        a.onNewIntent(tagIntent("Dock North"));
        FormsTestSupport.await(() -> "Dock North".equals(a.fields[0].getText()));

        // With no view focused, the second tag must be dropped.
        shadowOf(a).setCurrentFocus(null);
        a.onNewIntent(tagIntent("Dock South"));
        // Runs any work queued on the main looper so that a late write to the field would show in
        // the check below.
        ShadowLooper.idleMainLooper();
        assertEquals("Dock North", a.fields[0].getText());
    }

    /** Focuses a field; Robolectric's activity reports its current focus only when told. */
    private static void focus(TaskActivity a, CustomField field) {
        field.getField().requestFocus();
        shadowOf(a).setCurrentFocus(field.getField());
    }

    /** A form opened with the sled's reader switched on, its sounds loaded and the reader connected. */
    private TaskActivity openWithReader() throws Exception {
        // Gives every media source empty info so the MediaPlayer shadow can prepare the success
        // and failure sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Switches the sled reader on before the form opens.
        Settings.getInstance().setInt("koamtac_barcode_scanner", 1);
        TaskActivity a = FormsTestSupport.open(502, "Quick note");
        // Reads the activity's private barcodeScanner, then waits for its private connected flag
        // so that key presses are not sent before the reader is connected.
        final KomatacScanner reader = ReflectionHelpers.getField(a, "barcodeScanner");
        FormsTestSupport.await(() -> ReflectionHelpers.<Boolean>getField(reader, "connected"));
        return a;
    }

    /** What Android hands the screen for a tapped tag holding one NDEF text record. */
    private static Intent tagIntent(String text) {
        Bundle ndef = new Bundle();
        // The bundle holds the extras that android.nfc.tech.Ndef reads from a tag; the message
        // carries one English text record.
        ndef.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createTextRecord("en", text)));
        ndef.putInt("ndefmaxlength", 46);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        // createMockTag is a hidden platform method reached by reflection; the technology array
        // and the extras array line up one to one, so the single bundle serves the single listed
        // technology.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {6}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        // Ndef.get returns null unless the tag lists that technology, so a malformed mock tag
        // fails here.
        assertNotNull(Ndef.get(tag));
        // An NDEF-discovered intent with a text/plain type and the tag extra; the test hands it
        // straight to onNewIntent.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
