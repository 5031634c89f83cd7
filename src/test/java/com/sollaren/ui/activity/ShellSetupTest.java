/*
 * Covers the first-run setup screen with a DataTestApp.Server rule for each test and the SIM
 * carrier name set in setUp. openSetup starts SetupActivity with marketing_setup and the given
 * first_time flag, fills the account and user numbers and runs 600 ms of the main looper; answer
 * checks that the latest dialog shows the expected message, clicks one button and runs the looper.
 * Accepting both agreements completes setup, after which the main menu shows entries by the masks
 * the server returned; refusing either agreement, leaving out the account or giving an unknown one
 * stops setup at different points.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sollaren.data.FormScreenStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** First-run setup: the data and carrier EULAs, the numbers checked, the request to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellSetupTest {
    @Rule
    public DataTestApp.Server stand = new DataTestApp.Server();

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = MainApp.getAppContext();
        // The carrier name is set before any setup opens; the tests expect a carrier agreement
        // dialog after the data one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Verizon Wireless");
    }

    private SetupActivity openSetup(boolean firstTime, String account, String user) {
        Intent intent = new Intent(app, SetupActivity.class);
        intent.putExtra("marketing_setup", true);
        intent.putExtra("first_time", firstTime);
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        setup.accountNumber.setText(account);
        setup.userNumber.setText(user);
        // Runs the main looper for 600 ms of queued and delayed work before the setup is handed
        // back.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        return setup;
    }

    private AlertDialog answer(int messageId, int button) {
        // Fails unless the latest dialog shows exactly the given string; idling after the click
        // runs what the button posted.
        AlertDialog dialog = ShellTestSupport.lastDialog();
        assertEquals(app.getString(messageId), ShellTestSupport.message(dialog));
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void firstRunAcceptsBothEulasSetsUpAndShowsTheMenuByTheServersMasks() throws Exception {
        ActivityController<MainMenuActivity> menuController = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = menuController.get();
        // The menu has asked for a result; the request is kept so the setup's result can be fed
        // back to it later.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();

        final SetupActivity setup = openSetup(true, "1234", "1");
        answer(R.string.data_eula, DialogInterface.BUTTON_POSITIVE);
        // the finished setup binds the position service: created for real
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            answer(R.string.eula_verizon, DialogInterface.BUTTON_POSITIVE);
            // Setup waits on the server away from the test thread, so the test polls up to 60 s
            // for the activity to finish.
            ShellTestSupport.waitFor(() -> setup.isFinishing(), 60000);
            ShadowLooper.idleMainLooper();
        } finally {
            // Cleared in finally so later tests run without the property.
            System.clearProperty("robolectric.bindRealServices");
        }

        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Settings settings = Settings.getInstance();
        // Status 32 is set here after success and stays unset in the refusal tests below.
        assertTrue(settings.isStatusSet(32));
        assertEquals("1234", settings.getString("account_num"));
        // The setup reply also left form screen 501 in FormScreenStore.
        assertNotNull(FormScreenStore.getInstance().findById(501));
        assertTrue(MainApp.firstSetupCompleted);

        // back on the main menu: messages (ctrl 262144) and orders (oed 1) are shown by the server's masks
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, null);
        // After RESULT_OK is fed back, a pause and resume makes the menu apply the masks to its
        // buttons.
        menuController.pause().resume();
        // Visibility is read on the row around each button: the grandparent for messages and
        // orders, the parent for landmarks, which stays GONE.
        assertEquals(View.VISIBLE, ((View) menu.findViewById(R.id.messagesButton).getParent().getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) menu.findViewById(R.id.ordersButton).getParent().getParent()).getVisibility());
        final TextView orderCount = (TextView) menu.findViewById(R.id.order_count);
        // the orders come in their own request after the setup
        ShellTestSupport.waitFor(() -> "2".equals(orderCount.getText().toString()), 60000);
        assertEquals(View.VISIBLE, orderCount.getVisibility());
        assertEquals("2", orderCount.getText().toString());
        assertEquals(View.GONE, ((View) menu.findViewById(R.id.landmarksButton).getParent()).getVisibility());
    }

    @Test
    public void rejectingTheCarrierEulaTerminates() {
        SetupActivity setup = openSetup(true, "1234", "1");
        answer(R.string.data_eula, DialogInterface.BUTTON_POSITIVE);
        // Refusing the carrier agreement finishes setup, terminates the app and leaves status 32
        // unset.
        answer(R.string.eula_verizon, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(setup.isFinishing());
        assertTrue(ShellTestSupport.terminated());
        assertFalse(Settings.getInstance().isStatusSet(32));
    }

    @Test
    public void refusingTheDataEulaGoesBackToMarketing() {
        SetupActivity setup = openSetup(true, "1234", "1");
        // Refusing the data agreement starts MarketingActivity and finishes setup.
        answer(R.string.data_eula, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MarketingActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void aUserNumberWithoutAccountIsRefused() {
        // With first_time false done is pressed at once; an empty account next to a user number
        // shows missing_account_num_error and the screen stays open.
        SetupActivity setup = openSetup(false, "", "1");
        setup.doneButton.performClick();
        assertEquals(app.getString(R.string.missing_account_num_error), ShellTestSupport.message(ShellTestSupport.lastDialog()));
        assertFalse(setup.isFinishing());
    }

    @Test
    public void aWrongAccountIsRefusedWithTheServersMessage() throws Exception {
        final SetupActivity setup = openSetup(false, "999", "1");
        // The dialog before the click is kept, then the test waits for a different one that is not
        // a ProgressDialog, the server's answer.
        final AlertDialog before = ShellTestSupport.lastDialog();
        setup.doneButton.performClick();
        ShellTestSupport.waitFor(() -> ShellTestSupport.lastDialog() != before
                && !(ShellTestSupport.lastDialog() instanceof android.app.ProgressDialog), 60000);
        assertFalse(setup.isFinishing());
        assertFalse(Settings.getInstance().isStatusSet(32));
        String refusal = ShellTestSupport.message(ShellTestSupport.lastDialog());
        assertTrue(refusal, refusal.contains("Unknown account or user"));
        // After the refusal the done button is clickable again, so the numbers can be corrected
        // and sent once more.
        assertTrue(setup.doneButton.isClickable());
    }
}
