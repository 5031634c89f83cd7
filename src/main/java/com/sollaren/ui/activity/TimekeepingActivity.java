/*
 * Shows the user's recent time records grouped by day, and offers clock-out plus starting and
 * ending a break or lunch. A break or lunch tap edits the shared TimekeepingStore's open entry and
 * entry list. It then posts an XML brk or lnch record through the HTTP poster service and sets or
 * clears Settings status flag 4 (break) or 256 (lunch). updateButtons derives which buttons show
 * from those flags, and refreshEntries reloads the list in the background. activeBreak records the
 * open category and is restored from the store's open entry in onCreate. An auto clock-out
 * broadcast receiver lives between onCreate and onDestroy.
 */
package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.Settings;
import com.sollaren.data.TimekeepingEntry;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.util.Vector;

/**
 * Provides a list of recent records for the current user and the ability to log time.
 */
public class TimekeepingActivity extends BaseListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances. It becomes the label on each posted record
	 * ("Timekeeping: " + statusText). onClick sets it before posting, and it is empty until the
	 * first break or lunch tap.
	 */
	private static String statusText = "";

	/**
	 * Tracks the open category: 1 means break, 0 means lunch, -1 means none. Note the mapping is
	 * the reverse of TimekeepingEntry.startKind, where 0 is a break and 1 is lunch.
	 */
	private int activeBreak = -1;

	TimekeepingStore timeData;

	/**
	 * Recomputed on each updateButtons call from Settings.
	 */
	boolean clockedOut;

	TextView headerText;

	private Button primaryButton;

	private Button breakButton;

	private Button lunchButton;

	private ViewGroup buttonLayout;

	/**
	 * Starts empty in onCreate. buildEntries returns a new Vector under the same local name
	 * instead of filling this one.
	 */
	Vector entries;

	/**
	 * Registered for the AUTO_CLOCK_OUT action in onCreate and unregistered in onDestroy, so each
	 * registration is paired with one removal.
	 */
	private BroadcastReceiver autoClockOutReceiver = new TimekeepingFinishReceiver(this);

	public TimekeepingActivity() {
		// Passes the layout with three buttons and the screen title to BaseListActivity.
		super(R.layout.list_buttons_activity, R.string.timekeeping);
	}

	/**
	 * @param category
	 *            The category ( 0:Lunch 1:Break )
	 * @param started
	 *            Status of the break on the category
	 * @return the value returned when posting the record
	 */
	public static long submitTimeRecord(int category, boolean started) {
		// Static form of setBreakStatus that takes the category directly. Category 0 writes a lnch
		// element and any other value writes brk, each holding the user id, the unix time in t,
		// and on = started. Unlike setBreakStatus, an exception from forceGetPos here propagates,
		// so nothing is posted. The return value is the id from enqueueTagged.
		StringBuffer xml = new StringBuffer(XmlWriter.emptyString);
		if (category == 0) {
			XmlWriter.appendOpenTag(xml, "lnch");
		} else {
			XmlWriter.appendOpenTag(xml, "brk");
		}
		XmlWriter.appendUserId(xml, Settings.getInstance().getInt("user_id"));
		XmlWriter.appendIntElement(xml, "t", MiscUtils.getUnixTime());
		XmlWriter.appendBooleanElement(xml, "on", started);
		if (category == 0) {
			XmlWriter.appendEndTag(xml, "lnch");
		} else {
			XmlWriter.appendEndTag(xml, "brk");
		}

		MainApp.getPositionManagerService().forceGetPos();
		long id = MainApp.getHttpPosterService().enqueueTagged(MainApp.getAccountInfo(), xml.toString(), false, null, "Timekeeping: " + statusText,
				1);

		// Only categories 0 and 1 touch flags. Starting a break adds 4 and ending it removes 4.
		// Lunch does the same with 256. Any other category still posts a brk record but changes no
		// flag.
		if (started && category == 1) {
			Settings.getInstance().addStatus(4);
		} else if (category == 1) {
			Settings.getInstance().removeStatus(4);
		} else if (started && category == 0) {
			Settings.getInstance().addStatus(256);
		} else if (category == 0) {
			Settings.getInstance().removeStatus(256);
		}
		return id;
	}

	/** make sure all buttons are enabled/disabled together */
	final void setButtonsEnabled(boolean state) {
		// onClick disables all three buttons together at its start, so none can be tapped while a
		// click is handled.
		primaryButton.setEnabled(state);
		breakButton.setEnabled(state);
		lunchButton.setEnabled(state);
	}

	/** make sure the controls for break and lunch are showing properly */
	private void updateButtons() {
		// With control 1024 enabled, clockedOut is forced false. Otherwise it is true unless
		// status 1 is set. If 1024 is on and status 1 is off, the inner else below still shows the
		// clocked-out layout.
		clockedOut = settings.isCtrlEnabled(1024) ? false : !settings.isStatusSet(1);

		if (clockedOut) {
			headerText.setText("Currently Clocked Out");
			primaryButton.setText("Clock In");
			breakButton.setVisibility(View.GONE);
			lunchButton.setVisibility(View.GONE);
		} else {
			if (settings.isStatusSet(1)) {
				primaryButton.setVisibility(View.VISIBLE);
				primaryButton.setText("Clock Out");
				// Break is checked first, so if flags 4 and 256 are both set, only the End Break
				// button shows and gets focus.
				if (settings.isStatusSet(4)) {
					headerText.setText("Currently on Break: ");
					breakButton.setVisibility(View.VISIBLE);
					breakButton.setText("End Break");

					breakButton.requestFocus();
					// hide the lunch button
					lunchButton.setVisibility(View.GONE);

					primaryButton.setVisibility(View.GONE);
				} else if (settings.isStatusSet(256)) {
					headerText.setText("Currently on Lunch: ");
					primaryButton.setVisibility(View.GONE);

					breakButton.setVisibility(View.GONE);
					lunchButton.setText("End Lunch");
					lunchButton.requestFocus();
				} else {
					headerText.setText("Currently Clocked In");
					primaryButton.setVisibility(View.VISIBLE);

					// The break and lunch start buttons appear only when their Settings values are
					// exactly 1.
					if (settings.getInt("use_time_break") == 1) {
						breakButton.setVisibility(View.VISIBLE);
					} else {
						breakButton.setVisibility(View.GONE);
					}

					if (settings.getInt("use_time_lunch") == 1) {
						lunchButton.setVisibility(View.VISIBLE);
					} else {
						lunchButton.setVisibility(View.GONE);
					}

					primaryButton.setText("Clock Out");

					breakButton.setText("Start Break");
					lunchButton.setText("Start Lunch");
				}
			} else {
				headerText.setText("Currently Clocked Out");
				primaryButton.setText("Clock In");
				breakButton.setVisibility(View.GONE);
				lunchButton.setVisibility(View.GONE);
			}
		}
		// Forces the button row to redraw after the visibility and text changes.
		buttonLayout.invalidate();
	}

	/**
	 * Posts the break or lunch record for the active break.
	 * 
	 * @param started
	 *            start a break if true, else end a break
	 * @return the value returned when posting the record
	 */
	public long setBreakStatus(boolean started) {
		// Builds the same XML as submitTimeRecord, but the category comes from activeBreak. The
		// value 0 gives lnch, and 1 or -1 gives brk. onClick sets activeBreak before calling, so
		// the record matches the button pressed.
		StringBuffer buf = new StringBuffer(XmlWriter.emptyString);
		if (activeBreak == 0) {
			XmlWriter.appendOpenTag(buf, "lnch");
		} else {
			XmlWriter.appendOpenTag(buf, "brk");
		}
		XmlWriter.appendUserId(buf, Settings.getInstance().getInt("user_id"));
		XmlWriter.appendIntElement(buf, "t", MiscUtils.getUnixTime());
		XmlWriter.appendBooleanElement(buf, "on", started);
		if (activeBreak == 0) {
			XmlWriter.appendEndTag(buf, "lnch");
		} else {
			XmlWriter.appendEndTag(buf, "brk");
		}

		// A failed position fix is only logged. The record is still queued.
		try {
			MainApp.getPositionManagerService().forceGetPos();
		} catch (Exception e) {
			DebugLog.log("TimekeepingActivity.setBreakStatus() - MainApp.getPositionManagerService().forceGetPos() failed - " + e);
		}

		long id = MainApp.getHttpPosterService().enqueueTagged(MainApp.getAccountInfo(), buf.toString(), false, null, "Timekeeping: " + statusText,
				1);
		// Flags change only after the record is queued. Ending resets activeBreak to -1. For
		// example, with activeBreak 1 and started false, flag 4 is removed and activeBreak becomes
		// -1. With activeBreak -1, no branch runs.
		if (started && activeBreak == 1) {
			settings.addStatus(4);
		} else if (activeBreak == 1) {
			activeBreak = -1;
			settings.removeStatus(4);
		} else if (started && activeBreak == 0) {
			settings.addStatus(256);
		} else if (activeBreak == 0) {
			activeBreak = -1;
			settings.removeStatus(256);
		}
		return id;
	}

	/**
	 * Posted to the handler 5 seconds after onCreate.
	 */
	Runnable refreshTask = new TimekeepingStatusUpdater(this);

	public void refreshEntries() {
		// Loading happens in a TimekeepingLoadTask, so the list is not rebuilt on this call's
		// thread before it returns.
		new TimekeepingLoadTask(this).execute();
	}

	/**
	 * Synchronized so pruning and building cannot interleave with another call on this activity.
	 * The first pass deletes entries older than 14 days. The second emits a date header whenever
	 * the day changes, then one row per entry. clockInTime carries the latest clock-in forward so
	 * a later clock-out row can compute its total.
	 */
	public synchronized Vector buildEntries() {
		int offset = 0;

		Vector entries = new Vector();
		TimekeepingEntryContainer header = new TimekeepingEntryContainer(this);
		int clockInTime = 0;
		Vector localdata = timeData.entries;
		int index = localdata.size() - 1;
		int lastDay = -1;
		int day = -1;
		// The cutoff is now minus 60 * 60 * 24 * 14 = 1,209,600 seconds. For example, with now =
		// 2,000,000, entries older than 790,400 are removed.
		offset = (MiscUtils.getLocalNow() - (60 * 60 * 24 * 14));
		// look in local storage for old stuff to remove.
		while (index >= 0) {
			// Walking from the end keeps removals from shifting entries not yet visited. An entry
			// with startTime 0 is judged by its stopTime instead.
			TimekeepingEntry entry = (TimekeepingEntry) localdata.elementAt(index);

			// check for older than fourteen days.
			if (entry.startTime == 0) {
				if (entry.stopTime < offset) {
					DebugLog.log("Old time record detected, removing: Max age: 14 days");
					timeData.entries.removeElement(entry);
				}
			} else {
				if (entry.startTime < offset) {
					DebugLog.log("Old time record detected, removing: Max age: 14 days");
					TimekeepingStore st = TimekeepingStore.getInstance();
					st.entries.removeElement(entry);
				}
			}
			index--;
		}
		int i = 0;
		// Size is read after pruning, so only surviving entries are listed.
		int size = timeData.entries.size();

		while (i < size) {
			if (size == 0) {
				break;
			}

			TimekeepingEntry entry = (TimekeepingEntry) timeData.entries.elementAt(i);

			// Days are compared by day-of-month only, which is enough within the 14-day window.
			// For the first entry, lastDay is -1, so a header is always added. For example,
			// entries on the 3rd, 3rd and 4th give headers for the 3rd and the 4th only.
			if (entry.startTime != 0) {
				// first time through lastDay will be -1, then repeat check
				// after it gets set below
				if (lastDay == -1) {
					day = Integer.valueOf(MiscUtils.formatWithPattern(entry.startTime, "d"));
				} else {
					lastDay = day;
					day = Integer.valueOf(MiscUtils.formatWithPattern(entry.startTime, "d"));
				}
				if (day != lastDay) {
					lastDay = day;
					header = new TimekeepingEntryContainer(this);
					String date = MiscUtils.formatWithPattern(entry.startTime, "M/d/yyyy");
					header.setHeaderTitle(date);
					entries.add(header);
				}
			}

			// The stop time is checked as well, so an entry that ends after midnight gets the next
			// day's header before its row.
			if (entry.stopTime != 0) {
				// first time through lastDay will be -1, then repeat check
				// after it gets set below
				if (lastDay == -1) {
					day = Integer.valueOf(MiscUtils.formatWithPattern(entry.stopTime, "d"));
				} else {
					lastDay = day;
					day = Integer.valueOf(MiscUtils.formatWithPattern(entry.stopTime, "d"));
				}
				if (day != lastDay) {
					lastDay = day;
					header = new TimekeepingEntryContainer(this);
					String date = MiscUtils.formatWithPattern(entry.stopTime, "M/d/yyyy");
					header.setHeaderTitle(date);
					entries.add(header);
				}
			}

			// Start kinds are 0 (break), 1 (lunch) and 2 (clock-in). Stop kinds are 3 (break), 4
			// (lunch) and 5 (clock-out). A clock-out row is retitled and shows its stop time in
			// the start slot. Its total is added to the most recent header.
			TimekeepingEntryContainer container = new TimekeepingEntryContainer(this);
			switch (entry.startKind) {
			case 0: {
				container.setTitle("Started Break: ");
				break;
			}
			case 1: {
				container.setTitle("Started Lunch: ");
				break;
			}
			case 2: {
				container.setTitle("Clocked In: ");
				clockInTime = entry.startTime;
				break;
			}
			}
			String timeValue = MiscUtils.formatWithPattern(entry.startTime, "h:m a");
			container.setStartTime(timeValue);

			switch (entry.stopKind) {
			case 3: {
				container.setEndText("Stopped Break: ");
				container.setEndTime(MiscUtils.formatWithPattern(entry.stopTime, "h:m a"));
				break;
			}
			case 4: {
				container.setEndText("Stopped Lunch: ");
				container.setEndTime(MiscUtils.formatWithPattern(entry.stopTime, "h:m a"));
				break;
			}
			// The total is stopTime minus the last clock-in seen. For example, 8h00 to 16h30 gives
			// 30,600 seconds, which is added to the current day header.
			case 5: {
				container.setEndText("Total Time: " + MiscUtils.formatDurationWithSeconds(entry.stopTime - clockInTime));
				header.addTotal(entry.stopTime - clockInTime);
				container.setEndTime("");
				container.setTitle("Clocked out: ");
				timeValue = MiscUtils.formatWithPattern(entry.stopTime, "h:m a");
				container.setStartTime(timeValue);			
				break;
			}
			}
			ConfirmationStore.getInstance();
			entries.add(container);
			i++;
		}
		return entries;
	}

	/**
	 * Initialize the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// finish() only schedules closing, so when setup is incomplete the rest of onCreate still
		// runs after MainMenuActivity is started with this class as an extra.
		super.onCreate(savedInstanceState);

		if(!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", TimekeepingActivity.class);
			startActivity(intent);
			finish();
		}

		timeData = TimekeepingStore.getInstance();

		// An entry left open restores which break is active: startKind 0 is a break (activeBreak
		// 1) and startKind 1 is lunch (activeBreak 0).
		if (timeData.openEntry != null) {

			if (timeData.openEntry.startKind == 0) {
				this.activeBreak = 1;
			} else if (timeData.openEntry.startKind == 1) {
				this.activeBreak = 0;
			}
		}

		primaryButton = (Button) this.findViewById(R.id.button_one);
		// The tags choose the onClick branch: 2 for the primary clock button, 1 for break and 3
		// for lunch.
		primaryButton.setTag(2);
		primaryButton.setOnClickListener(this);

		breakButton = (Button) this.findViewById(R.id.button_two);
		breakButton.setTag(1);
		breakButton.setOnClickListener(this);

		lunchButton = (Button) this.findViewById(R.id.button_three);
		lunchButton.setTag(3);
		lunchButton.setOnClickListener(this);

		headerText = (TextView) this.findViewById(R.id.header);
		headerText.setVisibility(View.VISIBLE);

		buttonLayout = (ViewGroup) this.findViewById(R.id.button_layout);
		entries = new Vector();
		// updateButtons needs all three buttons, the header and the layout found first. The first
		// refresh then runs, with a repeating status check after 5000 ms.
		updateButtons();
		refreshEntries();
		handler.postDelayed(refreshTask, 5 * 1000);

		registerReceiver(autoClockOutReceiver, new IntentFilter("com.sollaren.mcomet.AutoLogoutMonitor.AUTO_CLOCK_OUT"));
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown, pairing the registration made in onCreate.
		unregisterReceiver(autoClockOutReceiver);
		super.onDestroy();
	}

	/**
	 * Handle events generated from one of the buttons. Check all three buttons to see which one generated this event.
	 */
	@Override
	public synchronized void onClick(View v) {
		// Buttons are disabled at the start. The finally block always posts
		// TimekeepingRefreshRunnable for 1000 ms later, even if a branch throws.
		setButtonsEnabled(false);
		try {
			int now = MiscUtils.getLocalNow();
			switch ((Integer) v.getTag()) {
			case 1: {
				// With nothing open, this creates a break entry (startKind 0) and sets activeBreak
				// to 1 before posting, so a brk record is sent. It posts started = true unless
				// flag 4 is already set. If lunch is open (activeBreak 0), neither branch runs and
				// the tap only refreshes.
				if (this.activeBreak == -1) {
					timeData.openEntry = new TimekeepingEntry();
					timeData.openEntry.startTime = now;
					timeData.openEntry.startKind = 0;
					MainApp.syncPending = true;
					statusText = "On Break";
					this.activeBreak = 1;
					timeData.activeIndex = now;
					if (this.settings.isStatusSet(4)) {
						this.setBreakStatus(false);
					} else {
						this.setBreakStatus(true);
					}
					// The new entry is added after posting. The ending branch does not re-add it,
					// because the same object is already in the list.
					timeData.entries.addElement(timeData.openEntry);
					timeData.updateCount();
				} else if (timeData.openEntry != null && timeData.openEntry.startKind == 0) {
					// Ending stamps stopKind 3 on the open entry. With flag 4 set,
					// setBreakStatus(false) clears it and resets activeBreak to -1. The open entry
					// is dropped last.
					timeData.openEntry.stopTime = now;
					timeData.openEntry.stopKind = 3;
					MainApp.syncPending = false;
					statusText = "Off Break";
					this.activeBreak = 1;
					timeData.activeIndex = now;
					if (this.settings.isStatusSet(4)) {
						this.setBreakStatus(false);
					} else {
						this.setBreakStatus(true);
					}
					timeData.updateCount();
					timeData.openEntry = null;
				}
				this.updateButtons();
				this.refreshEntries();
				break;
			}

			case 3: {
				// Mirror of the break case for lunch, using startKind 1, stopKind 4, flag 256 and
				// activeBreak 0.
				if (this.activeBreak == -1) {
					timeData.openEntry = new TimekeepingEntry();
					timeData.openEntry.startTime = now;
					timeData.openEntry.startKind = 1;
					MainApp.syncPending = true;
					statusText = "On Lunch";
					this.activeBreak = 0;
					timeData.activeIndex = now;
					if (this.settings.isStatusSet(256)) {
						this.setBreakStatus(false);
					} else {
						this.setBreakStatus(true);
					}
					timeData.entries.addElement(timeData.openEntry);
					timeData.updateCount();

				} else if (timeData.openEntry != null && timeData.openEntry.startKind == 1) {
					timeData.openEntry.stopTime = now;
					timeData.openEntry.stopKind = 4;
					MainApp.syncPending = false;
					statusText = "Off Lunch";
					this.activeBreak = 0;
					timeData.activeIndex = now;
					if (this.settings.isStatusSet(256)) {
						this.setBreakStatus(false);
					} else {
						this.setBreakStatus(true);
					}
					timeData.updateCount();
					timeData.openEntry = null;
				}
				this.updateButtons();
				this.refreshEntries();
				break;
			}
			case 2: {
                // Clears any open category, hands off to LogInOutActivity.clockInIfReady, and
                // closes this screen.
                activeBreak = -1;

				LogInOutActivity.clockInIfReady(this);

				finish();
				break;
			}
			}
		} finally {
			handler.postDelayed(new TimekeepingRefreshRunnable(this), 1000);
			DebugLog.log("onClick():Leave");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed while a break or lunch is open (activeBreak not -1). Otherwise
		// it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activeBreak != -1) {			
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
