/*
 * The button shows the current value, and a tap opens a platform picker seeded with that value, or
 * with now when it is unset. Each picker callback rebuilds a Calendar from the stored millis,
 * applies the picked parts, stores the result and reports the change; setDate alone changes the
 * value and text without reporting. In mode 4 the date callback stores the date first and then
 * opens the time picker.
 */
package com.sollaren.ui.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date, time or date-and-time picker (mode 2, 3 or 4). The value is in milliseconds;
 * Long.MIN_VALUE means no value.
 */
public class CustomDateTimeField extends LinearLayout implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private final int mode;
	private final long defaultDate;
	private long date;
	private final Button button;
	private final FieldChanges changes = new FieldChanges();

	public CustomDateTimeField(Context context, long defaultMillis, int mode) {
		super(context);
		this.mode = mode;
		// A default of 0 is read as no default, so clear leaves the field empty rather than at the
		// epoch.
		this.defaultDate = defaultMillis == 0L ? Long.MIN_VALUE : defaultMillis;
		button = new Button(context);
		button.setOnClickListener(this);
		addView(button, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setDate(defaultDate);
	}

	public long getDate() {
		return date;
	}

	public int getMode() {
		return mode;
	}

	public void setDate(long date) {
		this.date = date;
		// Mode 3 shows the time, mode 2 the date; any other mode, 4 included, shows the date text,
		// two spaces, then the time text.
		button.setText(date == Long.MIN_VALUE ? "" : mode == 3 ? getTimeFieldHTML()
				: mode == 2 ? getDateFieldHTML() : getDateFieldHTML() + "  " + getTimeFieldHTML());
	}

	public void clear() {
		setDate(defaultDate);
	}

	public String getDateFieldHTML() {
		// A new formatter is made per call, using the default locale and time zone.
		return new SimpleDateFormat("MMM d, yyyy").format(new Date(date));
	}

	public String getTimeFieldHTML() {
		return new SimpleDateFormat("h:mm a").format(new Date(date));
	}

	public void setDirty(boolean dirty) {
		changes.dirty = dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changes.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	/**
	 * Starts from now when the field is empty, so picking only a time on an empty field keeps
	 * today's date.
	 */
	private Calendar current() {
		Calendar calendar = Calendar.getInstance();
		if (date != Long.MIN_VALUE) {
			calendar.setTimeInMillis(date);
		}
		return calendar;
	}

	@Override
	public void onClick(View v) {
		Calendar c = current();
		if (mode == 3) {
			// false selects the 12-hour clock, in line with the "h:mm a" text.
			new TimePickerDialog(getContext(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
		} else {
			new DatePickerDialog(getContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = current();
		// Only year, month and day change; the stored time of day, or the current one when empty,
		// is kept.
		c.set(year, month, day);
		changed(c);
		// date and time: the time is picked after the date
		if (mode == 4) {
			new TimePickerDialog(getContext(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		Calendar c = current();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		changed(c);
	}

	private void changed(Calendar c) {
		setDate(c.getTimeInMillis());
		changes.changed(this);
	}
}
