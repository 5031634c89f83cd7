package com.sollaren.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sollaren.mcomet.MainApp;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test support for the app-shell tests: waiting for work, the dialog shown, the app's end. */
final class ShellTestSupport {
    /**
     * Static helpers only.
     */
    private ShellTestSupport() {
    }

    /** Runs the main looper until the condition holds (work done on the app's own threads). */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // Wall-clock deadline. A condition that already holds returns without idling, and one that
        // never holds throws an AssertionError after the deadline.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The 20 ms sleep gives the app's threads time. The idle then runs what they posted to
            // the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the TERMINATE broadcast that closes the app went out. */
    static boolean terminated() {
        for (Intent i : shadowOf(MainApp.getInstance()).getBroadcastIntents()) {
            if ("com.sollaren.mcomet.TERMINATE".equals(i.getAction()))
                return true;
        }
        return false;
    }

    static AlertDialog lastDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so comparisons fail instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
