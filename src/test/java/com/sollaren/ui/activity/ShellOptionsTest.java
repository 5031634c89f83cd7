package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The options screen and the options menus that the menu key opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellOptionsTest {
    private Settings settings;

    @Before
    public void setUp() {
        // These mimic a finished setup. A successful setup sets status 32 and firstSetupCompleted,
        // and without them the screens would act as on a first run.
        MainApp.firstSetupCompleted = true;
        settings = Settings.getInstance();
        settings.addStatus(32);
    }

    @Test
    public void doneStoresTheOptions() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.showHistoryButtonBox.setChecked(true);
        options.findViewById(R.id.done_button).performClick();
        // A checked box is stored as 1.
        assertEquals(1, settings.getInt("show_history_button"));
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertTrue(options.isFinishing());
    }

    @Test
    public void anUnchangedPollIntervalKeepsItsSeconds() {
        // Done with no edits must write spi and track_days_mask back as they were: 330 and 62.
        settings.setInt("cmw", 8);
        settings.setInt("spi", 330);
        settings.setInt("track_days_mask", 62);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.done_button).performClick();
        assertEquals(330, settings.getInt("spi"));
        assertEquals(62, settings.getInt("track_days_mask"));
    }

    @Test
    public void anInvalidValueIsRefused() {
        settings.setInt("dev_options_mask", 32768);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.employeeNumField.setText("99");
        // Back runs the same check as Done. The error is formatted with 10, and the refused 99 is
        // never stored, so emp_num_field stays 0.
        options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(String.format(options.getString(R.string.employee_num_error_1), 10),
                ShellTestSupport.message(ShellTestSupport.lastDialog()));
        assertEquals(0, settings.getInt("emp_num_field"));
        // the screen stays open under the error
        assertFalse(options.isFinishing());
    }

    @Test
    public void setupMenuOpensAboutAndThePinScreen() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // RoboMenu lets the items be looked up by id: 1 is set PIN, 3 is about.
        RoboMenu menu = new RoboMenu(setup);
        setup.onCreateOptionsMenu(menu);
        assertEquals(setup.getString(R.string.set_pin), menu.findItem(1).getTitle().toString());
        assertEquals(setup.getString(R.string.about), menu.findItem(3).getTitle().toString());

        shadowOf(setup).clickMenuItem(3);
        assertEquals(AboutActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        shadowOf(setup).clickMenuItem(1);
        // The PIN screen opens for the "SETUP" PIN id.
        assertEquals("SETUP", shadowOf(setup).getNextStartedActivity().getStringExtra("pinCodeID"));
    }
}
