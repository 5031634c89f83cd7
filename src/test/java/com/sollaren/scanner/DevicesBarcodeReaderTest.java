/*
 * Connects a KomatacScanner under Robolectric and records each listener callback as a tagged
 * string in a blocking queue, so the test can check the order of events. The queue lets the test
 * wait up to a minute for callbacks that arrive off the test thread. A trigger with nothing aimed
 * must produce no data, so the first data event must be the aimed barcode. After disconnect the
 * queue must stay empty.
 */
package com.sollaren.scanner;

import static org.junit.Assert.assertEquals;

import com.sollaren.mcomet.DataTestApp;
import com.sonimtech.sdkplugin.XPandManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The KDC reader on the sled: it connects, and a trigger reads the barcode in view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DevicesBarcodeReaderTest {
    @Test
    public void triggerReadsTheBarcodeInViewAndNothingWhenNoneIs() throws Exception {
        // Unbounded queue shared with the listener; the "state " and "data " prefixes keep both
        // callback kinds apart in one ordered stream.
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        KomatacScanner scanner = new KomatacScanner(RuntimeEnvironment.getApplication());
        scanner.setListener(new ScannerListener() {
            @Override
            public void onConnectionChanged(String state) {
                heard.add("state " + state);
            }

            @Override
            public void onBarcodeData(String data) {
                heard.add("data " + data);
            }
        });
        scanner.connect();
        // poll returns null on timeout, which would fail this equality rather than hang the test.
        assertEquals("state 6", heard.poll(60, TimeUnit.SECONDS));

        // The first trigger runs with nothing aimed; had it queued anything, the poll below would
        // return that instead of the barcode.
        XPandManager.getXpandInstance().aimAt(null);
        scanner.trigger();
        XPandManager.getXpandInstance().aimAt("4006381333931");
        scanner.trigger();
        assertEquals("data 4006381333931", heard.poll(60, TimeUnit.SECONDS));
        scanner.disconnect();
        // A short poll showing that no callback of either kind was queued within 200 ms of
        // disconnecting.
        assertEquals(null, heard.poll(200, TimeUnit.MILLISECONDS));
    }
}
