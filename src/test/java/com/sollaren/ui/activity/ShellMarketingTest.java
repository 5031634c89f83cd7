package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.sollaren.data.Settings2;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The marketing screen (log in, or the contact request) and the video screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellMarketingTest {

    @Test
    public void logInOpensSetupForAMarketingFirstRun() {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.logInButton(null);
        Intent next = shadowOf(marketing).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("marketing_setup", false));
        assertTrue(next.getBooleanExtra("first_time", false));
        assertTrue(marketing.isFinishing());
    }

    private static EditText field(AlertDialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    @Test
    public void contactRequestKeepsTheEntriesWhenAFieldIsMissingThenIsSent() {
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.signUpButton(null);
        AlertDialog form = ShellTestSupport.lastDialog();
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

        field(form, R.id.first_name).setText("Alex");
        form.findViewById(R.id.signup_submit_button).performClick();
        assertEquals(marketing.getString(R.string.request_submitted),
                String.valueOf(shadowOf(ShellTestSupport.lastDialog()).getTitle()));
    }

    @Test
    public void fullSignUpReopensOnTheFieldThatIsMissing() {
        Settings2.getInstance().setInt("cmw", 8);
        MarketingActivity marketing = Robolectric.buildActivity(MarketingActivity.class).setup().get();
        marketing.signUpButton(null);
        AlertDialog form = ShellTestSupport.lastDialog();
        field(form, R.id.first_name).setText("Alex");
        field(form, R.id.last_name).setText("Field");
        form.findViewById(R.id.signup_submit_button).performClick();

        AlertDialog missing = ShellTestSupport.lastDialog();
        assertEquals(marketing.getString(R.string.please_enter_email), ShellTestSupport.message(missing));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        form = ShellTestSupport.lastDialog();
        assertEquals("Alex", field(form, R.id.first_name).getText().toString());
        assertTrue(field(form, R.id.email_name).isFocused());
    }

    @Test
    public void videoScreenPlaysTheLinksAndGoesBack() {
        MainApp.setDisplayName("http://localhost/videos/analyze.mp4");
        MarketingVideoActivity video = Robolectric.buildActivity(MarketingVideoActivity.class).setup().get();
        video.videoAnalyzeButton(null);
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://localhost/videos/analyze.mp4", play.getDataString());

        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MarketingActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
    }
}
