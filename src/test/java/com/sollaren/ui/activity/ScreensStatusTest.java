/*
 * Drives the send history, worker status and tracking status screens under Robolectric, opening
 * each from the main menu and checking what the server received through ScreensTestSupport. The
 * history test sends a clock-in, then checks the first row, its day header, hiding by the
 * timekeeping setting, the search box and clearing after a confirm. The worker status test picks a
 * status, checks the task sent, the stored status and its timer, then lets 31 minutes go by until
 * the check-in dialog shows. The tracking test asks for an update and feeds one simulated fix to
 * the location shadow.
 */
package com.sollaren.ui.activity;

import static com.sollaren.ui.activity.ScreensTestSupport.await;
import static com.sollaren.ui.activity.ScreensTestSupport.awaitReceived;
import static com.sollaren.ui.activity.ScreensTestSupport.fix;
import static com.sollaren.ui.activity.ScreensTestSupport.gps;
import static com.sollaren.ui.activity.ScreensTestSupport.openFromMenu;
import static com.sollaren.ui.activity.ScreensTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The send history, the worker status and its check-in reminder, and the tracking status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ScreensStatusTest {
    @Rule
    public ScreensTestSupport screens = new ScreensTestSupport();

    private final Settings settings = Settings.getInstance();

    /**
     * Returns the text of the list's first ConfirmationRecord, or null when the adapter has no
     * rows, so a test can check both the top entry and an empty list.
     */
    private static String first(HistoryActivity history) {
        ListAdapter rows = history.getListView().getAdapter();
        return rows.getCount() == 0 ? null : ((ConfirmationRecord) rows.getItem(0)).text;
    }

    @Test
    public void historyShowsWhatWasSentWithItsSettingsSearchAndClear() throws Exception {
        // Records a clock-in for now and waits until the server has one lio body before the
        // history is opened.
        LogInOutActivity.recordClockEvent(MiscUtils.getUnixTime(), true, null, -1, null);
        awaitReceived("lio", 1);
        HistoryActivity history = openFromMenu(R.id.historyButton, HistoryActivity.class);
        assertEquals("Timekeeping: Clock in", first(history));
        // the day header, like "Sunday, December 13, 2026"
        View row = history.getListView().getAdapter().getView(0, null, history.getListView());
        String day = ((TextView) row.findViewById(R.id.header)).getText().toString();
        // The pattern needs a capitalized weekday ending in day, a comma, a capitalized month, a
        // one or two digit day, a comma and a four digit year.
        assertTrue(day, day.matches("[A-Z][a-z]+day, [A-Z][a-z]+ \\d{1,2}, \\d{4}"));

        // the settings dialog: timekeeping off hides the record
        shadowOf(history).clickMenuItem(1);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) options.findViewById(R.id.history_timekeeping)).setChecked(false);
        ScreensTestSupport.press(options, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, settings.getInt("history_timekeeping"));
        assertEquals(null, first(history));
        // Set back directly so the record shows again once the search below refreshes the list.
        settings.setInt("history_timekeeping", 1);

        // the search refreshes the list
        ((EditText) history.findViewById(R.id.search_text)).setText("CLOCK");
        history.findViewById(R.id.search_button).performClick();
        assertEquals("Timekeeping: Clock in", first(history));
        ((EditText) history.findViewById(R.id.search_text)).setText("panic");
        history.findViewById(R.id.search_button).performClick();
        assertEquals(null, first(history));
        ((EditText) history.findViewById(R.id.search_text)).setText("");
        history.findViewById(R.id.search_button).performClick();

        // clear, after its confirm
        shadowOf(history).clickMenuItem(1);
        // The delete_history view in the settings dialog opens a confirm; the row stays until that
        // confirm's positive button is pressed, and then a history_cleared toast shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_history).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Timekeeping: Clock in", first(history));
        ScreensTestSupport.press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, first(history));
        assertEquals(history.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historySettingsKeepTheSteAndTimePunchBoxesApart() throws Exception {
        HistoryActivity history = openFromMenu(R.id.historyButton, HistoryActivity.class);
        shadowOf(history).clickMenuItem(1);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The boxes are handed to the listener in the same order as these ids, so boxes[6] is ste
        // and boxes[7] time punch.
        int[] ids = {R.id.history_timekeeping, R.id.history_orders, R.id.history_forms, R.id.history_panic,
                R.id.history_ws, R.id.history_landmarks, R.id.history_ste, R.id.history_timepunch};
        CheckBox[] boxes = new CheckBox[ids.length];
        for (int i = 0; i < ids.length; i++) {
            boxes[i] = (CheckBox) options.findViewById(ids[i]);
        }
        // Opposite states on the last two boxes show each is saved to its own setting: ste to 1,
        // time punch to 0.
        boxes[6].setChecked(true);
        boxes[7].setChecked(false);
        // The listener is built directly and its onClick called with the dialog and the positive
        // button.
        new HistorySettingsListener(history, (EditText) options.findViewById(R.id.max_results_value), boxes[0],
                boxes[1], boxes[2], boxes[3], boxes[4], boxes[5], boxes[6], boxes[7]).onClick(options, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, settings.getInt("history_ste"));
        assertEquals(0, settings.getInt("history_timepunch"));
    }

    @Test
    public void workerStatusIsSentAndACheckInIsAskedWhenDue() throws Exception {
        // Turns on bit 1024 of ctrl_mask, keeping the other bits, before the status screen opens.
        settings.setInt("ctrl_mask", settings.getInt("ctrl_mask") | 1024);
        WorkerStatusActivity statuses = openFromMenu(R.id.statusButton, WorkerStatusActivity.class);
        ListAdapter rows = statuses.getListView().getAdapter();
        // Three statuses are listed; clicking position 1 finishes the screen and sends a tsk with
        // rt 12 and si 2, so that row is status 2.
        assertEquals(3, rows.getCount());
        statuses.getListView().performItemClick(null, 1, rows.getItemId(1));
        assertTrue(statuses.isFinishing());
        String sent = awaitReceived("tsk", 1);
        assertTrue(sent, sent.contains("<rt>12</rt>") && sent.contains("<si>2</si>"));
        assertEquals(2, settings.getLong("current_worker_status"));
        // One status timer is running after the choice.
        assertEquals(1, MainApp.getUtilityTimerService().getTimerCount("status timer"));

        TrackingStatusActivity screen = openFromMenu(R.id.updateButton, TrackingStatusActivity.class);
        // The tracking screen shows the chosen status's label, Driving.
        assertEquals("Driving", ((TextView) screen.findViewById(R.id.statusLabel)).getText().toString());
        // After 31 minutes the check-in dialog is showing and names Driving; its positive button
        // closes it.
        pass(Duration.ofMinutes(31));
        AlertDialog checkIn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(checkIn.isShowing());
        assertTrue(shadowOf(checkIn).getMessage().toString().contains("Driving"));
        ScreensTestSupport.press(checkIn, AlertDialog.BUTTON_POSITIVE);
        assertFalse(checkIn.isShowing());
    }

    @Test
    public void trackingStatusShowsTheStateAndRefreshesWithAFix() throws Exception {
        TrackingStatusActivity tracking = openFromMenu(R.id.updateButton, TrackingStatusActivity.class);
        pass(Duration.ofSeconds(1));
        final TextView content = (TextView) tracking.findViewById(R.id.content);
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("Tracking: "));

        // The update shows a progress dialog; the fix is only simulated once a location listener
        // is registered, since a fix sent earlier would reach no listener.
        tracking.findViewById(R.id.update).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await("location request", () -> !gps().getRequestLocationUpdateListeners().isEmpty());
        gps().simulateLocation(fix(38.8977, -77.0365));
        // The progress dialog closing shows the fix was taken; five more seconds pass before the
        // content must include Last position:.
        await("fix", () -> !progress.isShowing());
        pass(Duration.ofSeconds(5));
        assertTrue(content.getText().toString(), content.getText().toString().contains("Last position: "));
    }
}
