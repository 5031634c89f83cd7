package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.sollaren.data.PinCodeStore;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SETUP and SUPERVISOR PINs, and the PIN in front of the system settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellPinTest {

    /**
     * Opens the PIN screen with the given intent, types the pin and presses OK. It returns the
     * screen for the caller's asserts.
     */
    private static PinCodeActivity enter(Intent intent, String pin) {
        PinCodeActivity screen = Robolectric.buildActivity(PinCodeActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.pin_code)).setText(pin);
        screen.findViewById(R.id.ok).performClick();
        return screen;
    }

    @Test
    public void setupButtonAsksForTheSetupPin() {
        PinCodeStore.getInstance().addPin("SETUP", "4321");
        // Not set up: only the listener's startActivity is exercised.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).get();
        new MainMenuSetupClickListener(menu).onClick(null);
        Intent ask = shadowOf(menu).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), ask.getComponent().getClassName());

        // A wrong PIN shows incorrect_pin and leaves the screen open for another try.
        PinCodeActivity wrong = enter(ask, "1111");
        assertEquals(wrong.getString(R.string.incorrect_pin), ShellTestSupport.message(ShellTestSupport.lastDialog()));
        assertFalse(wrong.isFinishing());

        // The same intent opens a fresh screen for the second attempt.
        PinCodeActivity right = enter(ask, "4321");
        assertEquals(SetupActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
        assertTrue(right.isFinishing());
    }

    @Test
    public void withNoSupervisorPinTheButtonOpensTheScreenAtOnce() {
        // No SUPERVISOR PIN is stored, so the listener skips the PIN screen.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).get();
        new MainMenuSupervisorClickListener(menu).onClick(null);
        assertEquals(SteActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setModeStoresThePin() {
        Intent intent = new Intent(MainApp.getAppContext(), PinCodeActivity.class);
        intent.putExtra("pinCodeID", "SUPERVISOR");
        // With setPinCode true the entry is stored instead of checked, and the screen finishes.
        intent.putExtra("setPinCode", true);
        assertTrue(enter(intent, "2468").isFinishing());
        assertEquals("2468", PinCodeStore.getInstance().getPin("SUPERVISOR"));
    }

    @Test
    public void settingsPinOpensTheSystemSettings() {
        // The gate in front of the system settings checks against the SETUP PIN.
        PinCodeStore.getInstance().addPin("SETUP", "4321");
        SettingsPinCodeActivity screen = Robolectric.buildActivity(SettingsPinCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.pin_code)).setText("4321");
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(MainApp.isDataRestored());
    }
}
