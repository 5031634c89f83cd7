package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The start: MainApp, then the launcher's main menu, which sends a first run to setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellStartTest {

    @Test
    public void launcherSendsFirstRunToSetupThenForwardsToTheScreenThatAsked() {
        Intent start = new Intent(MainApp.getAppContext(), MainMenuActivity.class);
        // The "class" extra names the screen to open again once setup returns.
        start.putExtra("class", OptionsActivity.class);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, start).setup().get();

        // firstSetupCompleted is not set, so the menu starts setup for a result with first_time.
        ShadowActivity.IntentForResult setup = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertTrue(setup.intent.getBooleanExtra("first_time", false));

        // setup done: the screen that sent the user here opens again
        shadowOf(menu).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals(OptionsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The menu hides a button's parent cell, not the button, so the cell's visibility is read.
     */
    private static int cell(MainMenuActivity menu, int buttonId) {
        return ((View) menu.findViewById(buttonId).getParent()).getVisibility();
    }

    @Test
    public void featureBitsComeFromTheDevMaskAndSetupHidesOnlyBesideAnotherButton() {
        Settings settings = Settings.getInstance();
        // Marks setup as done so the menu does not start setup in this test.
        MainApp.firstSetupCompleted = true;
        // every other button off: ctrl 32768 leaves Setup shown while it is the only button
        settings.setInt("ctrl_mask", 8 | 32768);
        // Dev bit 32768 is absent, so the Supervisor cell is gone.
        settings.setInt("dev_options_mask", 1024);
        settings.setInt("show_history_button", 0);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertEquals(View.VISIBLE, cell(menu, R.id.setupButton));
        assertEquals(View.GONE, cell(menu, R.id.supervisorButton));

        // Supervisor is a dev bit: it shows its button, and ctrl 32768 now hides Setup beside it
        settings.setInt("dev_options_mask", 1024 | 32768);
        // pause and resume make the same menu apply the changed masks.
        controller.pause().resume();
        assertEquals(View.VISIBLE, cell(menu, R.id.supervisorButton));
        assertEquals(View.GONE, cell(menu, R.id.setupButton));

        // without ctrl 32768, Setup stays beside Supervisor
        settings.setInt("ctrl_mask", 8);
        controller.pause().resume();
        assertEquals(View.VISIBLE, cell(menu, R.id.setupButton));
    }
}
