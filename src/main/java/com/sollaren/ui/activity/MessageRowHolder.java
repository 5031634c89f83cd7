/*
 * Caches one message row's child views and fills them from the cursor's current row. The adapter
 * keeps one holder per inflated row as its tag and calls bindCursor on each display, so recycled
 * rows skip repeated view lookups. Rows whose read column is 0 use the activity's bold typeface.
 */
package com.sollaren.ui.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollaren.data.DataStore;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

/** Class that holds message entries. */
class MessageRowHolder {
	/** Activity to update. */
	final MessageListActivity activity;
	private View rowView;
	private CheckBox checkBox;
	private TextView fromView;
	private TextView receivedView;
	private TextView subjectView;

	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 * @param view associated view
	 */
	MessageRowHolder(MessageListActivity activity, View view) {
		this.activity = activity;
		this.rowView = null;
		this.checkBox = null;
		this.fromView = null;
		this.receivedView = null;
		this.subjectView = null;
		this.rowView = view;
	}
	
	private void applyRowText(TextView view, int isRead, String text) {
		view.setText(text);
		view.setTypeface((isRead == 0) ? activity.boldTypeface: activity.normalTypeface);
	}
	
	/**
	 * The activity becomes the click listener only on the first lookup, so a reused row never
	 * registers it twice.
	 */
	CheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = (CheckBox)rowView.findViewById(R.id.check);
			checkBox.setOnClickListener(activity);
		}
		return checkBox;
	}
	
	@SuppressWarnings("boxing")
	void bindCursor(Cursor cursor) {
		// Bind cursor data
		long messageId = DataStore.readLong(cursor, "_id", 0L);
		
		// Tag and checked state are rewritten on every bind because a recycled row still carries
		// the previous message's values.
		getCheckBox().setTag(messageId);
		getCheckBox().setChecked(activity.selectedIds.indexOf(messageId) != -1);
		
		int isRead = cursor.getInt(cursor.getColumnIndex("read"));
		
		// From
		String from = cursor.getString(cursor.getColumnIndex("from_or_to"));

		applyRowText(getFromView(), isRead, from);
		
		// Received
		int received = cursor.getInt(cursor.getColumnIndex("rcvd_or_sent"));
		int now = MiscUtils.getUnixTime();
		// Age is measured in raw seconds, and only the shown value is shifted to local time.
		// Example: 90000 seconds is over one day but under two, giving Yesterday; 300000 is under
		// a week, giving the weekday name.
		int delta = now - received;
		String receivedString;
		// Thresholds in seconds: one day, two days, one week
		if (delta < 86400) {
			received = MiscUtils.toLocalTime(received);
			receivedString = MiscUtils.formatUtcWithPattern(received, "hh:mm:ss a");
		} else if (delta < 172800) {
			receivedString = "Yesterday";
		} else if (delta < 604800) {
			received = MiscUtils.toLocalTime(received);
			receivedString = MiscUtils.formatUtcWithPattern(received, "EEEE");
		} else {
			received = MiscUtils.toLocalTime(received);
			receivedString = MiscUtils.formatUtcWithPattern(received, "MMMM d");
		}
		
		applyRowText(getReceivedView(), isRead, receivedString);
		
		// Subject
		String subject;
		// A positive read receipt id shows the read receipt label instead of the stored subject.
		if (cursor.getLong(cursor.getColumnIndex("read_receipt_id")) > 0) {
			subject = activity.getString(R.string.read_receipt);
		} else {
			subject = cursor.getString(cursor.getColumnIndex("subject"));
		}
		
		applyRowText(getSubjectView(), isRead, subject);
	}

	TextView getFromView() {
		if (fromView == null) {
			fromView = (TextView)rowView.findViewById(R.id.from);
		}
		return fromView;
	}

	TextView getReceivedView() {
		if (receivedView == null) {
			receivedView = (TextView)rowView.findViewById(R.id.received);
		}
		return receivedView;
	}

	TextView getSubjectView() {
		if (subjectView == null) {
			subjectView = (TextView)rowView.findViewById(R.id.subject);
		}
		return subjectView;
	}
}
