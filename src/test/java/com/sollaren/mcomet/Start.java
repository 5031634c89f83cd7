/*
 * Prints a text view of the app's first screens. It starts the server on its default port, builds
 * the activity named by the package's launch intent, then follows each activity that screen
 * starts, up to four screens in total. For each screen it walks the views from the window's decor
 * view and also any dialog that is showing. With no @Config, Robolectric uses the application
 * named in the manifest.
 */
package com.sollaren.mcomet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start (README): the stand-in server, then the app in Robolectric as Android starts it: MainApp from the
 * manifest, the launcher activity from its MAIN/LAUNCHER filter, created and resumed, and each screen it opens in
 * turn; prints what each screen shows. Not part of the test suite: run with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Ends when a screen starts no activity, because getNextStartedActivity then returns
            // null, or after four screens.
            for (int i = 0; intent != null && i < 4; i++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start and resume as a launch would,
                // so work done in those steps shows up in the print.
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                print(screen);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        } finally {
            // Stopped in finally so the port is released even when a screen throws.
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && view.isClickable()) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        // Children are printed at the same indent, so the output is a flat list in tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }
}
