/*
 * Robolectric tests for the splash screen, for Dialogs.reset run from another thread, and for a
 * confirmed exit. Each test builds a screen, steps the main looper by hand and then checks
 * visibility, open notifications and dialogs, or the termination flag kept by ShellTestSupport.
 */
package com.sollaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The splash screen, and the exit that terminates the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ShellExitTest {

    @Test
    public void splashFadesToTheLogoThenFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 3.1 s the logo shows and the bye image is hidden. Another 2.1 s, for 5.2 s in all,
        // must finish the splash screen.
        ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, splash.logoImage.getVisibility());
        assertEquals(View.GONE, splash.byeImage.getVisibility());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aResetFromTheUpdateThreadClosesDialogsAndNotifications() throws Exception {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Dialogs.showMessage(screen, R.string.incorrect_pin);
        Dialogs.showNotification(3, AboutActivity.class, R.drawable.icon, R.string.app_name, null);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // reset runs off the main thread, as an update thread would call it. The join and the
        // looper idle let the work it posts to the main thread close the dialog and the
        // notification.
        Thread update = new Thread(Dialogs::reset);
        update.start();
        update.join();
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(ShellTestSupport.lastDialog().isShowing());
    }

    @Test
    public void confirmedExitBroadcastsTerminate() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The confirmation message must be the really_exit string, and pressing the positive
        // button must broadcast terminate and finish the screen.
        SetupActivity.confirmExit(screen, true);
        assertEquals(screen.getString(R.string.really_exit), ShellTestSupport.message(ShellTestSupport.lastDialog()));
        ShellTestSupport.lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShellTestSupport.terminated());
        assertTrue(screen.isFinishing());
    }
}
