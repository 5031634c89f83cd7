/*
 * Runs the time screens against the local server: the timekeeping screen's clock in, break and
 * clock out, the time punch form, and the supervisor screen that lists employees and sends their
 * next status. Each action is checked both by the bodies the server received for a root element
 * (lio, brk or tsk) and by what the screen or EmployeeStore shows afterward. timekeepingRows
 * flattens the timekeeping list into strings, and punchFor finishes one punch started from the
 * supervisor screen and waits for the expected row count. The last test sorts the break lines of
 * an SteEntry directly.
 */
package com.sollaren.ui.activity;

import static com.sollaren.ui.activity.ScreensTestSupport.await;
import static com.sollaren.ui.activity.ScreensTestSupport.awaitReceived;
import static com.sollaren.ui.activity.ScreensTestSupport.openFromMenu;
import static com.sollaren.ui.activity.ScreensTestSupport.pass;
import static com.sollaren.ui.activity.ScreensTestSupport.received;
import static com.sollaren.ui.activity.ScreensTestSupport.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sollaren.data.EmployeeStore;
import com.sollaren.data.PinCodeStore;
import com.sollaren.data.Settings;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Clocking in and out, breaks, time punches and the supervisor's time entry, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class ScreensTimeTest {
    @Rule
    public ScreensTestSupport screens = new ScreensTestSupport();

    private final Settings settings = Settings.getInstance();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the list has an adapter, then writes a header as # plus its title and any other
     * row as title|endText, e.g. Started Break: |Stopped Break: for a break.
     */
    private static List<String> timekeepingRows(final TimekeepingActivity timekeeping) throws Exception {
        await("timekeeping rows", () -> timekeeping.getListView().getAdapter() != null);
        ListAdapter adapter = timekeeping.getListView().getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TimekeepingEntry entry = (TimekeepingEntry) adapter.getItem(i);
            rows.add(entry.header ? "#" + entry.title : entry.title + "|" + entry.endText);
        }
        return rows;
    }

    @Test
    public void clockInBreakAndClockOutArePostedAndShownInTimekeeping() throws Exception {
        // With use_time_break at 1 the timekeeping screen offers the Start Break button used
        // below.
        settings.setInt("use_time_break", 1);
        TimekeepingActivity timekeeping = openFromMenu(R.id.timeClockButton, TimekeepingActivity.class);
        assertEquals("Clock In", text(timekeeping, R.id.button_one));
        timekeeping.findViewById(R.id.button_one).performClick();
        LogInOutActivity clock = startedBy(timekeeping, LogInOutActivity.class);
        // The employee typed into the first field, E-17, must be in the lio body along with in
        // true.
        ScreensTestSupport.type(clock.fields[0], "E-17");
        clock.findViewById(R.id.button_one).performClick();
        assertTrue(clock.isFinishing());
        String in = awaitReceived("lio", 1);
        assertTrue(in, in.contains("<in>true</in>") && in.contains("E-17"));

        // The screen is opened again after the clock-in; its second button now reads Start Break
        // and switches to End Break once a break starts.
        timekeeping = openFromMenu(R.id.timeClockButton, TimekeepingActivity.class);
        Button breakButton = (Button) timekeeping.findViewById(R.id.button_two);
        assertEquals("Start Break", breakButton.getText().toString());
        breakButton.performClick();
        assertTrue(awaitReceived("brk", 1).contains("<on>true</on>"));
        assertEquals("End Break", breakButton.getText().toString());
        // A second passes between break start, break end and clock out, so the events do not share
        // one time.
        pass(Duration.ofSeconds(1));
        breakButton.performClick();
        assertTrue(awaitReceived("brk", 2).contains("<on>false</on>"));
        pass(Duration.ofSeconds(1));
        timekeeping.findViewById(R.id.button_one).performClick();
        // The clock out goes through the same LogInOutActivity, this time with no employee typed.
        clock = startedBy(timekeeping, LogInOutActivity.class);
        clock.findViewById(R.id.button_one).performClick();
        assertTrue(awaitReceived("lio", 2).contains("<in>false</in>"));

        timekeeping = openFromMenu(R.id.timeClockButton, TimekeepingActivity.class);
        // Four rows are expected: the header with the total clock time, the clock-in row whose end
        // text is null, the break row pairing start and stop, and the clock-out row with the total
        // time.
        List<String> rows = timekeepingRows(timekeeping);
        assertEquals(rows.toString(), 4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("#") && rows.get(0).contains("Total Clock"));
        assertEquals("Clocked In: |null", rows.get(1));
        assertEquals("Started Break: |Stopped Break: ", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Clocked out: |Total Time: "));
        assertEquals("Currently Clocked Out", text(timekeeping, R.id.header));
    }

    @Test
    public void timePunchSendsItsFieldsAndRefusesAnEmptyRequiredOne() throws Exception {
        // Turns on bit 1048576 of dev_options_mask, keeping the others, before the time punch
        // screen opens.
        settings.setInt("dev_options_mask", settings.getInt("dev_options_mask") | 1048576);
        TimePunchActivity punch = openFromMenu(R.id.timePunchButton, TimePunchActivity.class);
        // Sending with the required Employee field empty shows a dialog naming that field; a
        // second later the server still has no tsk body.
        punch.findViewById(R.id.button_one).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertTrue(shadowOf(refused).getMessage().toString().contains("Employee"));
        pass(Duration.ofSeconds(1));
        assertTrue(received("tsk").isEmpty());

        ScreensTestSupport.type(punch.fields[0], "E-17");
        punch.findViewById(R.id.button_one).performClick();
        String sent = awaitReceived("tsk", 1);
        // The body holds rt 7 and the fields joined by commas, E-17 then nine empty ones, and the
        // employee's stored status becomes 7.
        assertTrue(sent, sent.contains("<rt>7</rt>") && sent.contains("<d>E-17,,,,,,,,,</d>"));
        assertEquals(punch.getString(R.string.time_punch_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(7, EmployeeStore.getInstance().findRecord("E-17").status);
    }

    /**
     * Types the employee when one is given, otherwise waits two seconds; then sends, waits for
     * count tsk bodies in total and reports RESULT_OK back to the screen, which must reload to
     * rows entries in both its list and adapter.
     */
    private static void punchFor(final SteActivity ste, String employee, int count, final int rows) throws Exception {
        TaskActivity punch = startedBy(ste, TaskActivity.class);
        if (employee != null) {
            ScreensTestSupport.type(punch.fields[0], employee);
        } else {
            // the supervisor screen fills the employee in a second later
            pass(Duration.ofSeconds(2));
        }
        punch.findViewById(R.id.button_one).performClick();
        awaitReceived("tsk", count);
        // Called directly with RESULT_OK so the supervisor screen reloads its employee list.
        ste.onActivityResult(0, Activity.RESULT_OK, null);
        await("employee rows", () -> ste.rows.size() == rows && ste.getListView().getAdapter().getCount() == rows);
    }

    @Test
    public void supervisorAddsChangesRemovesAndSendsEntries() throws Exception {
        // Turns on bit 32768 of dev_options_mask; the stored SUPERVISOR pin 4321 then opens
        // SteActivity from the pin screen.
        settings.setInt("dev_options_mask", settings.getInt("dev_options_mask") | 32768);
        PinCodeStore.getInstance().addPin("SUPERVISOR", "4321");
        PinCodeActivity pin = openFromMenu(R.id.supervisorButton, PinCodeActivity.class);
        ((EditText) pin.findViewById(R.id.pin_code)).setText("4321");
        pin.findViewById(R.id.ok).performClick();
        SteActivity ste = startedBy(pin, SteActivity.class);
        // Menu item 2 starts a punch; E-1 gives two rows, the Clocked In header and one employee,
        // and E-2 makes three.
        shadowOf(ste).clickMenuItem(2);
        punchFor(ste, "E-1", 1, 2);
        shadowOf(ste).clickMenuItem(2);
        punchFor(ste, "E-2", 2, 3);
        assertEquals(3, ste.rows.size());
        assertEquals("Clocked In ", ste.rows.get(0).header);

        // one checked employee: the next status (clock out) through the punch form, filled in by broadcast
        ste.onItemClick(ste.getListView(), null, 1, 1);
        ste.findViewById(R.id.button_one).performClick();
        punchFor(ste, null, 3, 4);
        assertTrue(received("tsk").get(2).contains("<rt>8</rt>"));
        assertEquals(8, EmployeeStore.getInstance().findRecord("E-1").status);

        // several checked: each is sent its next status at once
        for (int i = 0; i < ste.rows.size(); i++) {
            ste.rows.get(i).setChecked(!ste.rows.get(i).isHeaderRow);
        }
        ste.findViewById(R.id.button_one).performClick();
        ScreensTestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        awaitReceived("tsk", 5);
        assertEquals(7, EmployeeStore.getInstance().findRecord("E-1").status);
        assertEquals(8, EmployeeStore.getInstance().findRecord("E-2").status);

        // remove one after its confirm
        await("rows", () -> !ste.updating);
        ste.onActivityResult(0, Activity.RESULT_OK, null);
        await("reload", () -> ste.rows.size() == 4);
        // Takes the first employee row: position 1 unless that is a header, else position 2.
        int row = ste.rows.get(1).isHeaderRow ? 2 : 1;
        String removed = ste.rows.get(row).title;
        ste.onItemLongClick(ste.getListView(), null, row, row);
        // The first item of the long-click list, then the confirm, removes that employee from
        // EmployeeStore; other rows remain.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ScreensTestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(null, EmployeeStore.getInstance().findRecord(removed));
        assertFalse(ste.rows.isEmpty());
    }

    @Test
    public void anOngoingBreakIsListedAfterTheClosedOnes() {
        SteEntry entry = new SteEntry(null);
        int start = MiscUtils.getUnixTime() - 3600;
        // The ongoing break, started 30 minutes ago with end -1, is added before a closed break
        // that started an hour ago and lasted ten minutes.
        entry.addBreakEntry(start + 1800, -1, 0);
        entry.addBreakEntry(start, start + 600, 1);
        // The lines are captured in insertion order; sortEntries must swap them, closed break
        // first and the ongoing one second.
        String[] lines = entry.substatus.toString().split("\n");
        entry.sortEntries();
        assertEquals(lines[1] + "\n" + lines[0], entry.substatus.toString());
    }
}
