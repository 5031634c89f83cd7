/*
 * Provides static helpers that build and show AlertDialogs, control the soft keyboard and window
 * flags, and post or cancel status bar notifications through the application context. The many
 * overloads delegate to alert and showConfirmDialog, which register each dialog through track. A
 * dismiss listener removes each dialog from that list again when it closes. dismissAll takes a
 * snapshot of the list and closes the dialogs on the main thread. Notification and keyboard
 * helpers work only through the system services and keep no state of their own.
 */
package com.sollaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.AppLifecycle;

import java.util.ArrayList;

/**
 * Static helpers for the app's message, error and confirmation dialogs, the soft keyboard, the
 * status bar notifications and the window flags of the screens. Dialogs shown here are tracked so
 * that dismissAll can close them.
 */
public final class Dialogs {

    /**
     * The list is guarded by the Dialogs class lock: track and dismissAll are static synchronized,
     * and the dismiss listener synchronizes on Dialogs.class, which is the same monitor.
     */
    private static final ArrayList<Dialog> shown = new ArrayList<Dialog>();

    private static Context app() {
        return MainApp.getAppContext();
    }

    /**
     * The dismiss listener set here replaces any dismiss listener the dialog already had.
     */
    private static synchronized AlertDialog track(AlertDialog dialog) {
        shown.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                // The listener runs later on the UI thread, outside track, so it must take the
                // class lock itself before touching the list.
                synchronized (Dialogs.class) {
                    shown.remove(d);
                }
            }
        });
        return dialog;
    }

    /**
     * A null runnable gives a button that only closes the dialog.
     */
    private static DialogInterface.OnClickListener run(final Runnable r) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (r != null)
                    r.run();
            }
        };
    }

    /**
     * A null title shows the dialog without a title; the dialog is shown at once and returned
     * already tracked.
     */
    private static AlertDialog alert(Context ctxt, CharSequence title, CharSequence message, Runnable then) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctxt);
        if (title != null)
            b.setTitle(title);
        b.setMessage(message);
        b.setIcon(R.drawable.icon);
        b.setPositiveButton(R.string.ok, run(then));
        AlertDialog dialog = track(b.create());
        dialog.show();
        return dialog;
    }

    // Window and theme

    /** Screens draw their own title bar, so the window keeps only the soft input behaviour. */
    public static void applyTheme(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Shows the screen over the keyguard (window flag 4194304) when on is true. */
    public static void applyWindowFlags(Activity activity, boolean on) {
        if (on)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /** Form screens: keep the keyboard closed until a field is tapped. */
    public static void configureScreen(Activity activity, boolean hideKeyboard) {
        applyTheme(activity);
        // This call replaces the mode set by applyTheme, so ADJUST_RESIZE is ORed back in
        // alongside the hidden keyboard state.
        if (hideKeyboard)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static int dpToPx(int dp) {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        // The value is rounded to the nearest pixel; for example, 16 dp at density 1.5 gives 24
        // px.
        return Math.round(dp * dm.density);
    }

    // Messages, alerts and errors

    public static void showMessage(Context ctxt, int resId) {
        showMessage(ctxt, ctxt.getString(resId));
    }

    public static void showMessage(Context ctxt, String message) {
        alert(ctxt, null, message, null);
    }

    public static void showAlert(Context ctxt, int resId) {
        showAlert(ctxt, ctxt.getString(resId));
    }

    public static void showAlert(Context ctxt, String message) {
        // Alerts carry the application name as their title, unlike showMessage, which has no
        // title.
        alert(ctxt, ctxt.getString(R.string.app_name), message, null);
    }

    public static void showAlertResource(Context ctxt, int resId) {
        showAlert(ctxt, resId);
    }

    public static void showTitledAlert(Context ctxt, String title, String message) {
        alert(ctxt, title, message, null);
    }

    public static void showAlertThen(Activity activity, String message, Runnable then) {
        alert(activity, activity.getString(R.string.app_name), message, then);
    }

    public static void showAlertResourceThen(Activity activity, int resId, Runnable then) {
        showAlertThen(activity, activity.getString(resId), then);
    }

    public static void showError(Context ctxt, int resId) {
        showError(ctxt, ctxt.getString(resId));
    }

    public static void showError(Context ctxt, String message) {
        alert(ctxt, ctxt.getString(R.string.error), message, null);
    }

    public static void showError(Context ctxt, Throwable e) {
        // When the throwable has no message, toString is shown instead, which gives at least the
        // exception's class name.
        showError(ctxt, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public static void showException(Context ctxt, Throwable e) {
        showError(ctxt, e);
    }

    public static void showErrorDialog(Activity activity, Exception e) {
        showError(activity, e);
    }

    /** Error cue for results that arrive when no dialog can be shown at once. */
    public static void signalError(Context ctxt) {
        Vibrator v = (Vibrator) ctxt.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator gets no cue; otherwise it vibrates for 300 ms.
        if (v != null)
            v.vibrate(300);
    }

    // Confirmations

    public static void showConfirm(Context ctxt, int messageId, Runnable yes) {
        showConfirm(ctxt, messageId, yes, null);
    }

    public static void showConfirm(Context ctxt, int messageId, Runnable yes, Runnable no) {
        // A title of 0 means untitled, with Yes and No as the buttons.
        showConfirmDialog(ctxt, 0, messageId, R.string.yes, R.string.no, yes, no);
    }

    public static void confirm(Context ctxt, int messageId, Runnable yes) {
        showConfirm(ctxt, messageId, yes, null);
    }

    public static void showConfirmDialog(Context ctxt, int messageId, Runnable yes) {
        showConfirm(ctxt, messageId, yes, null);
    }

    /** A title of 0 shows no title; yes and no may be null. */
    public static void showConfirmDialog(Context ctxt, int titleId, int messageId, int yesId, int noId,
            Runnable yes, Runnable no) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctxt);
        if (titleId != 0)
            b.setTitle(titleId);
        b.setMessage(messageId);
        b.setIcon(R.drawable.icon);
        b.setPositiveButton(yesId, run(yes));
        b.setNegativeButton(noId, run(no));
        track(b.create()).show();
    }

    public static void confirmWithTitle(Context ctxt, int titleId, int messageId, int yesId, int noId,
            Runnable yes, Runnable no) {
        showConfirmDialog(ctxt, titleId, messageId, yesId, noId, yes, no);
    }

    /** Closes the dialogs shown here; from another thread (the update service) it is done on the UI thread. */
    public static synchronized void dismissAll() {
        // The snapshot is taken and the list cleared under the lock, so dismiss listeners that
        // fire later find nothing to remove, and dialogs shown after this call are not closed by
        // it.
        final ArrayList<Dialog> copy = new ArrayList<Dialog>(shown);
        shown.clear();
        Runnable dismiss = new Runnable() {
            public void run() {
                for (Dialog d : copy) {
                    try {
                        if (d.isShowing())
                            d.dismiss();
                    } catch (RuntimeException e) {
                        // the window of a finished screen is already gone
                    }
                }
            }
        };
        // Dialogs must be dismissed on the main thread, so the work runs directly there and is
        // posted from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            dismiss.run();
        else
            new Handler(Looper.getMainLooper()).post(dismiss);
    }

    // Soft keyboard: true opens it for the focused field, false closes it.

    public static void setBusy(Activity activity, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without an input method service the call does nothing.
        if (imm == null)
            return;
        if (show) {
            if (focus != null)
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view, the decor view's window token still lets the keyboard be
            // hidden.
            View v = focus != null ? focus : activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void setInProgress(Activity activity, boolean show) {
        setBusy(activity, show);
    }

    public static void setProgressVisible(Activity activity, boolean show) {
        setBusy(activity, show);
    }

    // Notifications

    public static void showNotification(int id, PendingIntent intent, int iconId, int textId, String text) {
        Context ctxt = app();
        // A non-null text takes precedence, and textId is only resolved when text is null.
        String body = text != null ? text : ctxt.getString(textId);
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctxt)
                .setSmallIcon(iconId)
                .setContentTitle(ctxt.getString(R.string.app_name))
                .setContentText(body)
                .setTicker(body)
                .setAutoCancel(true)
                .setContentIntent(intent);
        // Posting with an id already in use replaces that notification.
        notifications(ctxt).notify(id, b.build());
    }

    public static void showNotification(int id, Class activity, int iconId, int textId, String text) {
        Context ctxt = app();
        Intent intent = new Intent(ctxt, activity);
        // The intent is started from the application context, not an activity, which requires
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the notification id as request code gives each id its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes one already held for that id.
        PendingIntent pi = PendingIntent.getActivity(ctxt, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(id, pi, iconId, textId, text);
    }

    public static void cancelNotification(long id) {
        // The long id is cast to int, so only its low 32 bits select the notification.
        notifications(app()).cancel((int) id);
    }

    /** The dialogs drawn as notifications carry the notification's id. */
    public static void dismissDialog(long id) {
        cancelNotification(id);
    }

    /** Panic resume notification (id 4). */
    public static void clearResumeAlert(Context ctxt) {
        notifications(ctxt).cancel(4);
    }

    /** After a full setup every notification of the old data goes, with its dialogs. */
    public static void reset() {
        // All notifications are cleared first, then every tracked dialog is closed.
        notifications(app()).cancelAll();
        dismissAll();
    }

    /** Whether one of the app's screens is started. */
    public static boolean isAppForeground() {
        return AppLifecycle.getInstance().isForeground();
    }

    private static NotificationManager notifications(Context ctxt) {
        return (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
