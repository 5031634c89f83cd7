/*
 * Clock-in and clock-out form. Settings status flag 1 sets the direction: unset means clocking in.
 * The static recordClockEvent builds "lio" XML, queues it on the HTTP poster, stores a
 * TimekeepingEntry, toggles the flag and broadcasts a setup update. clockInIfReady calls it
 * directly when the default screen has no fields, and otherwise opens this activity. Pages after
 * the first run as child forms from childIntents, and their cached records are added to the XML
 * and HTML. requiredFields holds two masks: the low 16 bits for clock in, the high bits for clock
 * out.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.sollaren.data.ChildTaskRec;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.PageDef;
import com.sollaren.data.Settings;
import com.sollaren.data.TimekeepingEntry;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.mcomet.AutoLogoutAlarm;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.util.Vector;

public class LogInOutActivity extends BaseFieldsActivity implements View.OnClickListener
{
	// set to true if we're clocking in, or false if clocking out
	boolean clockIn;
	/**
	 * Text used for both the screen title and button one.
	 */
	String actionLabel;
	private int clickCount = 0;
	/**
	 * Static, so it outlives instances; onCreate replaces it only when the screen has more than
	 * one page.
	 */
	protected static Vector childIntents = null;

	public LogInOutActivity()
	{
		super(R.layout.task_activity);
	}

	/**
	 * now is written as the "t" element. now2, from getLocalNow, is stored in the entry and in
	 * status. Returns the poster's record id.
	 */
	public static long recordClockEvent(int now, boolean clockIn, StringBuffer timeEntriesStr, long taskId, String formHtml)
	{
		Settings settings = Settings.getInstance();
		int now2 = MiscUtils.getLocalNow();
		String eventStr;
		TimekeepingStore timekeepingStore = TimekeepingStore.getInstance();

		// Each call creates a new entry: clock in fills only the start fields, clock out only the
		// stop fields.
		if (clockIn)
		{
			timekeepingStore.openEntry = new TimekeepingEntry();
			timekeepingStore.openEntry.startTime = now2;
			timekeepingStore.openEntry.startKind = 2;
			eventStr = "Clock in";
		}
		else
		{
			// clocking out
			timekeepingStore.openEntry = new TimekeepingEntry();
			timekeepingStore.openEntry.stopTime = now2;
			timekeepingStore.openEntry.stopKind = 5;
			eventStr = "Clock out";
		}
		StringBuffer xml = new StringBuffer(XmlWriter.emptyString);
		XmlWriter.appendOpenTag(xml, "lio");
		XmlWriter.appendUserId(xml, settings.getInt("user_id"));
		XmlWriter.appendIntElement(xml, "t", now);
		XmlWriter.appendBooleanElement(xml, "in", clockIn);
		// A taskId of -1 leaves out "ti"; clockInIfReady always passes -1.
		if (taskId != -1)
		{
			XmlWriter.appendLongElement(xml, "ti", taskId);
		}
		if (timeEntriesStr != null)
		{
			// The caller's fields string is appended raw, inside "lio".
			xml.append(timeEntriesStr);
		}
		XmlWriter.appendEndTag(xml, "lio");
		// Position failures are only logged; the event is still queued below.
		try
		{
			MainApp.getPositionManagerService().forceGetPos();
			if (clockIn)
			{
				// Clock in sets uploads from control flag 16, and clock out always disables them.
				MainApp.getPositionManagerService().setUploadsEnabled(settings.isCtrlEnabled(16));
			}
			else
				MainApp.getPositionManagerService().setUploadsEnabled(false);
		}
		catch (Exception e1)
		{
			DebugLog.log("Failed MainApp.getPositionManagerService().forceGetPos() -" + e1.toString());
		}
		long httpPosterRecId = MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(),
				xml.toString(),
				false,
				null,
				"Timekeeping: " + eventStr,
				1,
				formHtml
		);
		// The entry moves into entries and openEntry is cleared before the count is updated.
		timekeepingStore.entries.addElement(timekeepingStore.openEntry);
		timekeepingStore.openEntry = null;
		timekeepingStore.updateCount();

		// status holds the local clock-in time, or 0 after clock out. Toggling flag 1 makes the
		// next onCreate pick the opposite direction.
		if (clockIn)
		{
			TimekeepingStore.getInstance().status = now2;
			TimekeepingStore.getInstance().updateCount();
			settings.addStatus(1);
		}
		else
		{
			TimekeepingStore.getInstance().status = 0;
			TimekeepingStore.getInstance().updateCount();
			settings.removeStatus(1);
		}
		Broadcasts.sendAction("com.sollaren.mcomet.SetupUpdater.NEW_SETUP");
		return httpPosterRecId;
	}

	/**
	 * Returns false when it opens the form, because the event is recorded later on submit. Returns
	 * true when it records the event at once, flipping the current state: a set flag means clock
	 * out.
	 */
	public static boolean clockInIfReady(Context context)
	{
		boolean inFlag = false;

		inFlag = Settings.getInstance().isStatusSet(1);
		FormScreen fieldSetRec = FormScreenStore.getInstance().findDefaultScreen();
		if (fieldSetRec != null && (fieldSetRec.headerFields.size() > 0 || fieldSetRec.pages.size() > 0))
		{
			Intent intent = new Intent(context, LogInOutActivity.class);
			intent.putExtra("fieldSetId", fieldSetRec.taskId);
			context.startActivity(intent);
			return false;
		}
		int now = MiscUtils.getUnixTime();
		recordClockEvent(now, !inFlag, null, -1, null);
		return true;
	}

	/**
	 * If any field has a value, a Send/Discard/Cancel list is shown and handled by
	 * LogInOutDialogListener. Otherwise the activity finishes and opens TimekeepingActivity.
	 */
	private void scheduleAlert()
	{
		if (hasAnyValue())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.send_form);
			String[] items = new String[3];
			items[0] = getString(R.string.send);
			items[1] = getString(R.string.discard);
			items[2] = getString(R.string.cancel);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_row, R.id.name, items);
			LogInOutDialogListener listener = new LogInOutDialogListener(this);
			builder.setAdapter(adapter, listener);
			builder.show();
		}
		else
			finishAndOpenTimekeeping(false);
	}

	/**
	 * Submits the form. Requirements are checked with the current direction's mask: 0x00030005
	 * gives 0x0005 for clock in and 0x0003 for clock out. It then records the event, sends binary
	 * data keyed by now, arms the auto-logout monitor and finishes without opening timekeeping.
	 */
	final void setUpForegroundDispatch()
	{
		int reqFieldMask = clockIn ? fieldSetRec.requiredFields & 0xffff : fieldSetRec.requiredFields >> 16;

		try
		{
			validateRequiredFields(reqFieldMask, -1);
		}
		catch (Exception e)
		{
			String error = MiscUtils.getErrorMessage(e);
			// Other errors close any open dialogs before showing the exception. Every failure
			// returns, so nothing is sent.
			if (!error.contains("no error"))
			{
				Dialogs.dismissAll();
				Dialogs.showException(this, e);
			}
			return;
		}
		int now = MiscUtils.getUnixTime();
		recordClockEvent(now, clockIn, buildFieldsString(), fieldSetRec.taskId, buildFormHtml());
		sendBinaryData(now, false);
		AutoLogoutAlarm.setAutoLogoutMonitor(true);
		finishAndOpenTimekeeping(true);
	}

	@Override
	protected void appendFieldsHook(StringBuffer xml, int pageNumber)
	{
		XmlWriter.appendOpenTag(xml, "rf");
		for (int i = 0; i < childIntents.size(); i++)
		{
			Intent intent = (Intent)childIntents.elementAt(i);
			int dataPageIndex = intent.getIntExtra("dataPageIndex", -1);

			if (dataPageIndex == pageNumber)
			{
				VectorPair vectorPair = (VectorPair)ChildTaskActivity.cache.get(dataPageIndex);
				Vector records = null;
				if (vectorPair != null)
				{
					records = vectorPair.getPrimary();
				}
				if (records != null && records.size() != 0)
				{
					for (int j = 0; j < records.size(); j++)
					{
						XmlWriter.appendOpenTagWithIndex(xml, "cp", j);
						ChildTaskRec rec = (ChildTaskRec)records.elementAt(j);
						rec.appendXml(xml, fieldSetRec.findField(dataPageIndex));
						XmlWriter.appendCloseTag(xml, "cp");
					}
					break;
				}
			}
		}
		XmlWriter.appendEndTag(xml, "rf");
	}

	/**
	 * sendData true only finishes; false also opens TimekeepingActivity.
	 */
	public void finishAndOpenTimekeeping(boolean sendData)
	{
		finish();
		if (!sendData)
			startActivity(new Intent(this, TimekeepingActivity.class));
	}

	@Override
	public void onPageChanged(int page)
	{
		try
		{
			final int sz = childIntents.size();
			for (int i = 0; i < sz; i++)
			{
				Intent intent = (Intent)childIntents.elementAt(i);
				int dataPageIndex = intent.getIntExtra("dataPageIndex", -1);

				if (dataPageIndex == page)
					startActivityForResult(intent, 0);
			}
		}
		catch (Exception e)
		{
			DebugLog.log("Failed to display a sub form");
		}
	}

	@Override
	protected String buildRepeatFieldsHtml(int fieldNum)
	{
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < childIntents.size(); i++)
		{
			Intent intent = (Intent)childIntents.elementAt(i);
			int dataPageIndex = intent.getIntExtra("dataPageIndex", -1);

			if (dataPageIndex == fieldNum)
			{
				VectorPair vectorPair = (VectorPair)ChildTaskActivity.cache.get(dataPageIndex);
				Vector records = null;
				if (vectorPair != null)
				{
					records = vectorPair.getPrimary();
				}
				if (records != null && records.size() != 0)
				{
					html.append("<tr><td colspan='2'><table align='center' border='1' cellspacing='0' width='80%'>");
					for (int j = 0; j < records.size(); j++)
					{
						html.append("<tr bgcolor='#b0c4d1'>");
						html.append("<td align='center' colspan='2'>");
						html.append("<font size='4'><b>Record (" + (j + 1) + "/" + records.size() + ")</b></font>");
						html.append("</td></tr>");
						ChildTaskRec rec = (ChildTaskRec)records.elementAt(j);
						html.append(rec.toHtml(fieldSetRec.findField(dataPageIndex), filterBinaryByIndex(vectorPair.getSecondary(), j)));
					}
					html.append("</table></td></tr>");
				}
			}
		}
		return html.toString();
	}

	public void onClick(View source)
	{
		clickCount++;
		switch (source.getId())
		{
		// Button one submits. Views with id -1 (images) open showImage. Any other source, such as
		// the cancel button, goes through scheduleAlert.
		case R.id.button_one:
			setUpForegroundDispatch();
			clickCount = 0;
			break;
		case -1:
			showImage(source);
			clickCount = 0;
			break;
		default:
			scheduleAlert();
			clickCount = 0;
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!MainApp.firstSetupCompleted)
		{
			Intent startIntent = new Intent(this, MainMenuActivity.class);
			startIntent.putExtra("class", LogInOutActivity.class);
			startActivity(startIntent);
			finish();
			return;
		}
		// The direction comes from status flag 1, which recordClockEvent toggles.
		clockIn = !settings.isStatusSet(1);
		actionLabel = clockIn ? getString(R.string.clock_in) : getString(R.string.clock_out);
		setScreenTitle(actionLabel);
		// Used only if no screen is set yet: falls back to screen id -1, then to an empty
		// FormScreen.
		if (fieldSetRec == null)
		{
			fieldSetRec = FormScreenStore.getInstance().findById(-1);
			if (fieldSetRec == null) fieldSetRec = new FormScreen();
		}
		if (fieldSetRec.pages != null)
			pageNumber = 0;
		initFields(fieldSetRec.headerFields, null, fieldSetRec.constraints, fieldSetRec.constraints2, new int[] { 30 }, clockIn ? (fieldSetRec.requiredFields & 0xffff) : (fieldSetRec.requiredFields >> 16));
		Settings.focusedFieldTag = (FieldTag)fields[0].getTag();
		// Clears cached child records before the intents are rebuilt, so records from an earlier
		// form are not sent.
		ChildTaskActivity.clearCache();
		if (fieldSetRec.pages != null && fieldSetRec.pages.size() > 1)
		{
			int pageCount = fieldSetRec.pages.size();
			// Builds one intent per page after the first; page 0 is shown by this activity's own
			// fields.
			childIntents = new Vector(pageCount - 1);
			for (int i = 1; i < pageCount; i++)
			{
				int dataPageIndex = ((PageDef)fieldSetRec.pages.elementAt(i)).pageIndex;
				Intent intent = ChildTaskActivity.createIntent(this, ((PageDef)fieldSetRec.pages.elementAt(i)).pageName, fieldSetRec, dataPageIndex);
				childIntents.addElement(intent);
			}
		}

		buttonOne.setText(actionLabel);
		buttonTwo.setText(R.string.cancel);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, 5, 0, R.string.save_template);
		menu.add(0, 6, 0, R.string.clear_template);

		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back asks through scheduleAlert before leaving; all other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			scheduleAlert();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// The base class gets the item first; if it handles it, the template items below are
		// skipped.
		boolean result = super.onMenuItemSelected(featureId, item);
		if (result) return true;
		switch (item.getItemId())
		{
		case 5:
			saveTemplate(new LogInOutRunnable(this));
			break;
		case 6:
			clearTemplate();
			break;
		}
		return true;
	}

	public void onPause()
	{
		// Foreground NFC dispatch is turned off here before super.onPause and turned back on in
		// onResume.
		if (nfcAdapter != null)
		{
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// The template items appear only when hasReferenceFlag is set.
		menu.findItem(5).setVisible(hasReferenceFlag);
		menu.findItem(6).setVisible(hasReferenceFlag);
		return true;
	}

	public void onResume()
	{
		super.onResume();
		if (nfcAdapter != null)
		{
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
		}
	}
}
