/*
 * Robolectric tests for the debug screen, the about screen and the app data reset. pinDialog taps
 * the server button, types a PIN and confirms it. A correct PIN shows a second dialog, and
 * choosing the QA server there switches the URL and clears the account and status settings. A
 * wrong PIN leaves only a toast. A long press on the about text starts the debug screen.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaren.data.Settings;
import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The debug screen (server switch behind the debug PIN, log), the about screen, and the app data reset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellDebugTest {

    /**
     * Returns the PIN dialog itself, so callers can tell whether a new dialog followed it; idling
     * the looper lets the PIN check run.
     */
    private static AlertDialog pinDialog(DebugActivity debug, String pin) {
        debug.findViewById(R.id.debug_server).performClick();
        AlertDialog dialog = ShellTestSupport.lastDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void debugPinSwitchesToTheQaServerAndResetsTheAppData() {
        // The account number and status 32 are set first, so the asserts below can prove the
        // server switch resets them.
        Settings.getInstance().setString("account_num", "1234");
        Settings.getInstance().addStatus(32);
        // The log line must show in the debug screen's log view when it opens.
        DebugLog.log("shell debug marker");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertTrue(((TextView) debug.findViewById(R.id.debug_log)).getText().toString().contains("shell debug marker"));

        // A correct PIN opens a second dialog of options, and its item 1 selects the QA server.
        AlertDialog pin = pinDialog(debug, "8910");
        AlertDialog choices = ShellTestSupport.lastDialog();
        assertTrue(choices != pin);
        shadowOf(choices).clickOnItem(1);

        String qa = debug.getString(R.string.qa_url);
        // Both the stored URL and the URL label on screen must change to the QA URL.
        assertEquals(qa, UrlStore.getInstance().getUrl());
        assertEquals(qa, ((TextView) debug.findViewById(R.id.debug_url)).getText().toString());
        assertEquals("", Settings.getInstance().getString("account_num"));
        assertTrue(!Settings.getInstance().isStatusSet(32));
    }

    @Test
    public void aWrongDebugPinShowsNoOptions() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        AlertDialog pin = pinDialog(debug, "1234");
        assertEquals("Incorrect PIN code", ShadowToast.getTextOfLatestToast());
        // A wrong PIN opens no new dialog, so the last dialog is still the PIN dialog.
        assertTrue(ShellTestSupport.lastDialog() == pin);
    }

    @Test
    public void aboutLongPressOpensDebug() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = (TextView) about.findViewById(R.id.about_text);
        assertTrue(text.getText().toString().contains(about.getString(R.string.app_name)));
        // A long press on the about text starts the debug screen.
        text.performLongClick();
        assertEquals(DebugActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
