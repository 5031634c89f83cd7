/*
 * Robolectric tests for the marketing screen, the contact and sign-up requests, and the video
 * screen. The rule's server also listens on ports 80 and 443, which serve the video list and
 * receive the posted request. keptRequest polls the server's received folder for a body under the
 * root element. Form tests fill the sign-up dialog, submit it and follow the dialogs that come up:
 * a missing field reopens the form with the typed text kept, and a full form is posted.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The marketing screen (log in, or the contact request) and the video screen, with the stand-in server also answering
 * the video list's host (port 80) and push.example, where requests are posted (https, 443).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellMarketingTest {
    @Rule
    public DataTestApp.Server stand = new DataTestApp.Server();

    @Before
    public void setUp() throws Exception {
        // Both ports must be open before any screen is built, because the marketing screen fetches
        // the video list and the request is posted right away.
        stand.server.listen(80);
        stand.server.listenSecure(443);
    }

    /** The request the stand-in kept from push.example (waited for up to 60 s). */
    private String keptRequest() throws Exception {
        // Polls for up to 60 s for a kept file whose name contains -root-, and returns the first
        // one listed.
        File received = new File(stand.server.getDataDir(), "received");
        ShellTestSupport.waitFor(() -> received.list((dir, name) -> name.contains("-root-")).length > 0, 60000);
        return new String(Files.readAllBytes(received.listFiles((dir, name) -> name.contains("-root-"))[0].toPath()), "UTF-8");
    }

    @Test
    public void logInOpensSetupForAMarketingFirstRun() {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        // Log in must start SetupActivity with both the marketing_setup and first_time extras, and
        // must finish the marketing screen.
        marketing.logInButton(null);
        Intent next = shadowOf(marketing).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("marketing_setup", false));
        assertTrue(next.getBooleanExtra("first_time", false));
        assertTrue(marketing.isFinishing());
    }

    /**
     * Looks up a field of the sign-up dialog by id and casts it to EditText.
     */
    private static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    @Test
    public void contactRequestKeepsTheEntriesWhenAFieldIsMissingThenIsSent() throws Exception {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.signUpButton(null);
        AlertDialog form = ShellTestSupport.lastDialog();
        // Every field except the first name is filled, so the submit is refused with a message
        // naming that field.
        field(form, R.id.last_name).setText("Field");
        field(form, R.id.email_name).setText("alex@example.com");
        field(form, R.id.phone_name).setText("5550101");
        form.findViewById(R.id.signup_submit_button).performClick();

        // the first name is missing: OK reopens the form with what was typed
        AlertDialog missing = ShellTestSupport.lastDialog();
        assertTrue(ShellTestSupport.message(missing).contains(marketing.getString(R.string.your_first_name)));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form = ShellTestSupport.lastDialog();
        assertEquals("Field", field(form, R.id.last_name).getText().toString());

        // With all fields filled, the submit shows the request_submitted dialog.
        field(form, R.id.first_name).setText("Alex");
        form.findViewById(R.id.signup_submit_button).performClick();
        assertEquals(marketing.getString(R.string.request_submitted),
                String.valueOf(shadowOf(ShellTestSupport.lastDialog()).getTitle()));

        // a setup right after it is not held up by a failed post's 30 s pause
        long start = System.currentTimeMillis();
        assertEquals(0, DataTestApp.sync(1L, true)[0]);
        assertTrue(System.currentTimeMillis() - start < 15000);
        String request = keptRequest();
        // Each field becomes a label, a dash and the value, followed by an escaped <br /> tag.
        assertTrue(request.contains("First Name - Alex&lt;br /&gt;Last Name - Field&lt;br /&gt;"));
        assertTrue(request.contains("E-Mail - alex@example.com&lt;br /&gt;Phone Number - 5550101&lt;br /&gt;"));
    }

    @Test
    public void contactRequestSendsAngleBracketsAsTextOfTheEmail() throws Exception {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.signUpButton(null);
        AlertDialog form = ShellTestSupport.lastDialog();
        field(form, R.id.first_name).setText("Alex");
        // The last name holds tags, so the check can show they are sent as text.
        field(form, R.id.last_name).setText("<b>Field</b>");
        field(form, R.id.email_name).setText("alex@example.com");
        field(form, R.id.phone_name).setText("5550101");
        form.findViewById(R.id.signup_submit_button).performClick();
        String request = keptRequest();
        // the body is html escaped once more for the XML around it
        assertTrue(request, request.contains("Last Name - &amp;lt;b&amp;gt;Field&amp;lt;/b&amp;gt;&lt;br /&gt;"));
    }

    @Test
    public void fullSignUpReopensOnTheFieldThatIsMissingThenIsSent() throws Exception {
        // With cmw set to 8, the form also asks for a password and its confirmation. A full submit
        // starts the video screen and posts a new account request.
        Settings.getInstance().setInt("cmw", 8);
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.signUpButton(null);
        AlertDialog form = ShellTestSupport.lastDialog();
        field(form, R.id.first_name).setText("Alex");
        field(form, R.id.last_name).setText("Field");
        // Submitting without an e-mail shows please_enter_email. OK reopens the form with the
        // first name kept and the focus on the e-mail field.
        form.findViewById(R.id.signup_submit_button).performClick();

        AlertDialog missing = ShellTestSupport.lastDialog();
        assertEquals(marketing.getString(R.string.please_enter_email), ShellTestSupport.message(missing));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form = ShellTestSupport.lastDialog();
        assertEquals("Alex", field(form, R.id.first_name).getText().toString());
        assertTrue(field(form, R.id.email_name).isFocused());

        field(form, R.id.email_name).setText("alex@example.com");
        field(form, R.id.phone_name).setText("5550101");
        field(form, R.id.password_name).setText("secret1");
        field(form, R.id.password_confirm_name).setText("secret1");
        form.findViewById(R.id.signup_submit_button).performClick();
        // A complete sign-up starts the video screen, and the kept request carries the new account
        // title and the fields.
        assertEquals(MarketingVideoActivity.class.getName(), shadowOf(marketing).getNextStartedActivity().getComponent().getClassName());
        String request = keptRequest();
        assertTrue(request.contains("New Account Creation Request - AWF"));
        assertTrue(request.contains("First Name - Alex&lt;br /&gt;Last Name - Field&lt;br /&gt;"));
        assertTrue(request.contains("E-Mail - alex@example.com&lt;br /&gt;Phone Number - 5550101&lt;br /&gt;"));
    }

    @Test
    public void videoScreenPlaysTheListedLinksAndGoesBack() throws Exception {
        // The account, user and display name are cleared, so the marketing screen's video list
        // fetch sets the display name again; waiting for it shows the fetch is done.
        MainApp.setAccountNumber(null);
        MainApp.setUserNumber(null);
        MainApp.setDisplayName(null);
        // the marketing screen fetches the video list (the stand-in's videos.xml)
        Robolectric.buildActivity(MarketingActivity.class).setup();
        ShellTestSupport.waitFor(() -> MainApp.getDisplayName() != null, 60000);
        MarketingVideoActivity video = Robolectric.buildActivity(MarketingVideoActivity.class).setup().get();
        // Each video button starts an ACTION_VIEW intent for the link named in the fetched list.
        video.videoAnalyzeButton(null);
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://qaapplication.vendor.example/ota/videos/analyze.mp4", play.getDataString());
        video.videoConvertButton(null);
        assertEquals("http://qaapplication.vendor.example/ota/videos/convert.mp4", shadowOf(video).getNextStartedActivity().getDataString());
        video.videoDistributeButton(null);
        assertEquals("http://qaapplication.vendor.example/ota/videos/distribute.mp4", shadowOf(video).getNextStartedActivity().getDataString());

        // The back key starts the marketing screen again and finishes the video screen.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MarketingActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }
}
