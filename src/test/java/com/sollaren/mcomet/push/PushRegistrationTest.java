/*
 * Follows the push token from Firebase to the server on port 80. A token refresh must store the
 * token in Settings and upload it. An upload that fails must be retried once the server is up. The
 * main looper runs on Robolectric's fake clock and is advanced so retries come due, while received
 * files are polled in real time. attemptCount is static and is reset before each test.
 */
package com.sollaren.mcomet.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The push host named in the code reaches the stand-in server on port 80 through stubs/server/hosts (the
 * surefire argLine's jdk.net.hosts.file).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class PushRegistrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() {
        // The static counter outlives a test, so it is reset; 0 then means no upload is waiting.
        PushIdListenerService.attemptCount = 0;
        ShadowLooper.idleMainLooper();
        Settings.getInstance().setInt("user_id", 1001);
    }

    @After
    public void tearDown() {
        // The null check covers a test that fails before its server starts.
        if (server != null) server.stop();
    }

    /** Runs the timers (fake clock) until the stand-in holds a registration and the upload is done (up to 60 s). */
    private String awaitRegistration() throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            // Each pass moves the fake clock 5 s so scheduled retries fire; real time caps the
            // wait at 60 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The server keeps each request it receives under "received"; a name containing
            // -push-1001 marks a registration for user 1001.
            File[] kept = new File(server.getDataDir(), "received").listFiles((dir, name) -> name.contains("-push-1001"));
            if (kept.length > 0) {
                // The upload's result comes back on the main looper.
                while (System.currentTimeMillis() < end && PushIdListenerService.attemptCount > 0) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return new String(Files.readAllBytes(kept[0].toPath()));
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void tokenRefreshStoresAndUploadsTheToken() throws Exception {
        server = StandInServer.start(80, folder.newFolder("server"));

        Robolectric.buildService(PushIdListenerService.class, new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH))
                .create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Settings.getInstance().getString("c2dm_registration_id"));
        // The expected body is "android/" followed by the token with each colon replaced by COLON,
        // so "ab:cd" becomes "android/abCOLONcd".
        assertEquals("android/" + token.replace(":", "COLON"), awaitRegistration());
        assertEquals(0, PushIdListenerService.attemptCount);
    }

    @Test
    public void failedUploadIsRetriedWithTheToken() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        Settings.getInstance().setString("c2dm_registration_id", token);
        Settings.getInstance().setString("c2dm_error_message", "SERVICE_NOT_AVAILABLE");

        // Nothing answers on the push host yet, so the first upload fails.
        PushIdListenerService.startRegistration(false);
        // Advances the fake clock in 500 ms steps until c2dm_response_code is no longer 200. The
        // code must then be 0, the value this test expects when no connection could be made.
        for (long end = System.currentTimeMillis() + 60000;
                System.currentTimeMillis() < end && Settings.getInstance().getInt("c2dm_response_code") == 200; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(0, Settings.getInstance().getInt("c2dm_response_code"));

        // The server comes up on port 80 only now, so a retry run by awaitRegistration's clock
        // steps is what delivers the token.
        server = StandInServer.start(80, folder.newFolder("server"));
        String retried = awaitRegistration();
        assertNotNull(retried);
        assertEquals("android/" + token.replace(":", "COLON"), retried);
    }
}
