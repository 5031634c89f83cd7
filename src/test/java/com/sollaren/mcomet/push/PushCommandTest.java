/*
 * Sends push messages to PushListenerService in the form Firebase delivers them and checks what
 * each command does. Command 5 fetches setup and orders from the Server rule's server. Commands 8,
 * 9 and 10 produce mail, which a local SMTP receiver saves as numbered .eml files in the mail
 * folder. A message addressed to another user is dropped. user_id is set to 1001 before each test,
 * so messages addressed to 1001 are the ones acted on.
 */
package com.sollaren.mcomet.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sollaren.data.OrderStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Push commands: 1-7 sync through the stand-in server; 8-10 mail logs, error reports and the database backup to
 * the mail stand-in (smtp_host/port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class PushCommandTest {
    @Rule
    public DataTestApp.Server stand = new DataTestApp.Server();

    private StandInServer.Smtp smtp;
    private File mailDir;

    @Before
    public void setUp() throws Exception {
        mailDir = stand.newFolder("mail");
        // The port comes from the app's smtp_port string, so the app's mailer connects to this
        // receiver.
        smtp = StandInServer.Smtp.start(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.smtp_port)), mailDir);
        Settings.getInstance().setInt("user_id", 1001);
    }

    @After
    public void tearDown() throws Exception {
        smtp.stop();
    }

    private void push(String userId, int command) throws Exception {
        // The user id, command number and mail recipient each go in an a attribute; the payload is
        // URL-encoded into the "payload" extra.
        String payload = "<m a=\"" + userId + "\"><c a=\"" + command + "\"/><r a=\"office@example.com\"/></m>";
        Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE)
                .putExtra("from", "push").putExtra("payload", URLEncoder.encode(payload, "UTF-8"));
        // Creating the service and calling startCommand makes it handle the intent as a delivered
        // message.
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Waits (up to 60 s) for the stand-in to keep mail number n. */
    private String awaitMail(int n) throws Exception {
        // Files are numbered with five digits, so mail 1 is 00001.eml.
        File mail = new File(mailDir, String.format("%05d.eml", n));
        // Polls every 50 ms for up to 60 s. If the file never appears, the readAllBytes that
        // follows throws and fails the test.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !mail.exists(); ) {
            Thread.sleep(50);
        }
        // ISO-8859-1 maps each byte to one character, so the raw mail reads the same whatever
        // charset its parts use.
        return new String(Files.readAllBytes(mail.toPath()), "ISO-8859-1");
    }

    @Test
    public void setupAndOrdersCommandFetchesBoth() throws Exception {
        // The account's setup leaves orders off, so only the command itself fetches them.
        File setup = new File(stand.server.getDataDir(), "setup-1234.xml");
        Files.write(setup.toPath(), new String(Files.readAllBytes(setup.toPath())).replace("<oed>1</oed>", "<oed>0</oed>").getBytes());

        push("1001", 5);

        // Polls while idling the main looper until two orders are stored or 60 s pass, and the
        // asserts check the outcome either way.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && OrderStore.getInstance().getCount() < 2; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Settings.getInstance().isStatusSet(32));
        assertEquals(2, OrderStore.getInstance().getCount());
    }

    @Test
    public void sendLogsCommandMailsTheZippedLogs() throws Exception {
        Files.write(new File(new PushMessageHandler().getLogDirectory(), "mcometdebuglogA.txt").toPath(), "report".getBytes());

        push("1001", 8);

        String mail = awaitMail(1);
        assertTrue(mail.contains("RCPT TO:<office@example.com>"));
        assertTrue(mail.contains("Subject: mComet Debug Logs"));
        assertTrue(mail.contains("filename=mcometdebuglogs.zip"));
    }

    @Test
    public void sendBackupCommandMailsTheZippedDatabase() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "databackup.db").toPath(), "db".getBytes());

        push("1001", 10);

        String mail = awaitMail(1);
        assertTrue(mail.contains("Subject: mComet BackupDB"));
        assertTrue(mail.contains("filename=databackup.zip"));
    }

    @Test
    public void errorReportCommandMailsTheKeptCrashReports() throws Exception {
        // a crash before the first report request is kept (the app's start set up the reporter)
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in a worker");
        });
        crashing.start();
        crashing.join();
        push("1001", 9);

        String mail = awaitMail(1);
        assertTrue(mail.contains("Subject: mComet Crash Report"));
        assertTrue(mail.contains("IllegalStateException: crash in a worker"));

        // the mailed reports are deleted
        push("1001", 9);
        // The second request produces the second mail file.
        assertTrue(awaitMail(2).contains("No error reports available"));
    }

    @Test
    public void commandForAnotherUserIsIgnored() throws Exception {
        push("1002", 8);

        // c2dm_push_time still holds "none", which this test takes to mean the message was not
        // acted on.
        assertEquals("none", Settings.getInstance().getString("c2dm_push_time"));
    }
}
