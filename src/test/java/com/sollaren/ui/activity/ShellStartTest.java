package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The start: MainApp, then the launcher's main menu, which sends a first run to setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellStartTest {

    @Test
    public void launcherSendsFirstRunToSetupThenForwardsToTheScreenThatAsked() {
        Intent start = new Intent(MainApp.getAppContext(), MainMenuActivity.class);
        start.putExtra("class", OptionsActivity.class);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, start).setup().get();

        ShadowActivity.IntentForResult setup = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertTrue(setup.intent.getBooleanExtra("first_time", false));

        // setup done: the screen that sent the user here opens again
        shadowOf(menu).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals(OptionsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
