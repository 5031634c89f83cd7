/*
 * Tests HttpPosterService's queue against a local StandInServer: posts made while nothing listens
 * stay queued and unsent, survive onDestroy, and go out once a new service instance is set up with
 * the server running. received collects the saved request bodies that start with a given root
 * element, and waitSent polls ConfirmationStore until a record has a nonzero sentTime. serverAway
 * points UrlStore at a port that was just free, so sends fail until StandInServer.start binds that
 * port.
 */
package com.sollaren.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The post queue: kept while the server is away, sent after a restart, marked in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataPostQueueTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static String received(StandInServer server, String root) throws Exception {
        StringBuilder all = new StringBuilder();
        // Each file in the server's received directory is read as ISO-8859-1, so every byte maps
        // to exactly one char.
        File[] files = new File(server.getDataDir(), "received").listFiles();
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
            // Only bodies opening with the exact root tag count, e.g. <tsk> for root tsk; matches
            // are joined with a newline each.
            if (text.startsWith("<" + root + ">")) {
                all.append(text).append('\n');
            }
        }
        return all.toString();
    }

    static ConfirmationRecord waitSent(long id) throws Exception {
        ConfirmationRecord rec = null;
        // Polls every 100 ms for up to 60 s; on timeout it returns the last record read, null or
        // still unsent, and the caller's check then fails.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            rec = ConfirmationStore.getInstance().findRecord(id);
            if (rec != null && rec.sentTime != 0) {
                break;
            }
            Thread.sleep(100);
        }
        return rec;
    }

    /** Points the app at a free port where no server runs yet, and returns the port. */
    static int serverAway() throws Exception {
        ShadowLooper.idleMainLooper();
        // Port 0 lets the system choose a free port; closing the probe frees it again, so nothing
        // listens there until the test starts the server.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        UrlStore.getInstance().setUrl("http://localhost:" + port + "/mcomet");
        return port;
    }

    @Test
    public void unsentPostSurvivesRestartAndIsSent() throws Exception {
        int port = serverAway();

        HttpPosterService poster = MainApp.getHttpPosterService();
        poster.enqueueFull(MainApp.getAccountInfo(), "<tsk><uif><uid>1001</uid></uif><rt>5</rt><d>A,B</d></tsk>", false, null, "Form: Test", 3, null);
        // sequenceNumber, read right after enqueueFull, is the id the confirmation record is found
        // by.
        long id = poster.sequenceNumber;
        // After 1.5 s of failed sending the record must exist with its title but a sentTime still
        // at 0.
        Thread.sleep(1500);
        ConfirmationRecord rec = ConfirmationStore.getInstance().findRecord(id);
        assertEquals("Form: Test", rec.text);
        assertEquals(0, rec.sentTime);

        // the app stops while the server is away; the next start sends what was left
        poster.onDestroy();
        StandInServer server = StandInServer.start(port, dir.getRoot());
        try {
            // setupService builds a fresh service instance, which must find the stored post and
            // send it to the now running server.
            Robolectric.setupService(HttpPosterService.class);
            assertTrue(waitSent(id).sentTime > 0);
            assertTrue(received(server, "tsk").contains("<d>A,B</d>"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCancelledPostIsNotSentAfterARestart() throws Exception {
        int port = serverAway();

        HttpPosterService poster = MainApp.getHttpPosterService();
        poster.enqueue(MainApp.getAccountInfo(), "<tsk><uif><uid>1001</uid></uif><rt>5</rt><d>kept</d></tsk>", false);
        // enqueue returns the id cancelRequest takes; after the restart only the earlier body may
        // reach the server.
        long cancelled = poster.enqueue(MainApp.getAccountInfo(), "<tsk><uif><uid>1001</uid></uif><rt>5</rt><d>cancelled</d></tsk>", false);
        assertTrue(poster.cancelRequest(cancelled));
        poster.onDestroy();

        StandInServer server = StandInServer.start(port, dir.getRoot());
        try {
            HttpPosterService restarted = Robolectric.setupService(HttpPosterService.class);
            // Waits up to 60 s for the restarted service's queue to empty before reading what the
            // server got.
            for (long end = System.currentTimeMillis() + 60000; !restarted.queue.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
            }
            assertTrue(received(server, "tsk").contains("<d>kept</d>"));
            assertFalse(received(server, "tsk").contains("<d>cancelled</d>"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void untitledPostIsInTheHistoryToo() throws Exception {
        ShadowLooper.idleMainLooper();
        // Port 0 lets the server take any free port, read back through getPort for the URL.
        StandInServer server = StandInServer.start(0, dir.getRoot());
        try {
            UrlStore.getInstance().setUrl("http://localhost:" + server.getPort() + "/mcomet");
            HttpPosterService poster = MainApp.getHttpPosterService();
            // A post enqueued without a title still gets a history record, which must end up
            // marked sent.
            poster.enqueue(MainApp.getAccountInfo(), "<ctk><uif><uid>1001</uid></uif></ctk>", false);
            assertTrue(waitSent(poster.sequenceNumber).sentTime > 0);
        } finally {
            server.stop();
        }
    }
}
