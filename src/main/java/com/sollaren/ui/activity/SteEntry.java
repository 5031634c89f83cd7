package com.sollaren.ui.activity;

import java.util.Arrays;

import com.sollaren.util.MiscUtils;

/**
 * One list row, either a header (once setHeader has been called) or an employee entry with time,
 * duration and break lines.
 */
class SteEntry {
	/** Stands in for an ongoing break's end time and date while the lines are sorted. */
	private static final String OPEN_END = "~ ~ ~/~";

	final SteActivity activity;

	boolean checked;

	String duration;
	String header;
	boolean isHeaderRow;
	String time;
	String title;
	StringBuffer substatus;

	public SteEntry(SteActivity a) {
		activity = a;
		substatus = new StringBuffer();
		isHeaderRow = false;
		checked = false;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * addBreakEntry appends a break or lunch line to the substatus text
	 */
	public void addBreakEntry(int s, int e, int type) {
		// Each line has the form "Break: h:m a - h:m a MM/dd"; when the end time is not positive,
		// the text after "- " is left off.
		StringBuffer buffer = new StringBuffer(100);
		switch (type) {
			case 0:
				buffer.append("Break: ");
				break;
			case 1:
				buffer.append("Lunch: ");
				break;
		}
		buffer.append(MiscUtils.formatWithPattern(s, "h:m a"));
		buffer.append(" - ");
		if (e > 0) {
			buffer.append(MiscUtils.formatWithPattern(e, "h:m a MM/dd"));
		}
		if (substatus.length() > 0) {
			substatus.append("\n");
		}
		substatus.append(buffer);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void sortEntries() {

		// A closed line has 7 space-separated tokens, ending with the end date. An ongoing one
		// ends at "- " and takes "~" in place of its end time and date, so it sorts last; the
		// "~" tokens are taken off again when the lines are rebuilt.
		String[] entries = substatus.toString().split("\n");
		substatus.delete(0, substatus.length());

		for (int i = 0; i < entries.length; i++) {
			// Reorder text
			String entry = entries[i].toString();
			String[] substrings = (entry.endsWith(" - ") ? entry + OPEN_END : entry).split(" ");
			String[] dateTime = substrings[1].toString().split(":");
			String[] date = substrings[6].toString().split("/");

			// Month and hour values 10, 11 and 12 get a ';' prefix, so that the string sort places
			// them after single digits, since ';' sorts after '9'.
			if (dateTime[0].equals("10") || dateTime[0].equals("11"))
				dateTime[0] = ";" + dateTime[0];

			if (date[0].equals("10") || date[0].equals("11") || date[0].equals("12"))
				date[0] = ";" + date[0];

			// Rewrites each line so it starts with date then time, for example "3/5 PM 4:30 AM -
			// 5:00 ...", which lets sorting order the lines by time.
			substatus.append(date[0] + "/" + date[1] + " " + substrings[2] + " " + dateTime[0] + ":"
					+ dateTime[1] + " " + substrings[3] + " " + substrings[4] + " " + substrings[5] +
					" " + substrings[0] + "\t");
		}

		entries = substatus.toString().split("\t");
		substatus.delete(0, substatus.length());

		// Sorted as plain strings, so the order depends on the ';' padding above.
		Arrays.sort(entries);

		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i].toString();
			String substrings[] = entry.split(" ");
			// Puts the tokens back in their original order and strips the ';' markers.
			substatus.append((substrings[6] + " " + substrings[2].replace(";", "") + " " + substrings[1] + " "
					+ substrings[3] + " " + substrings[4] + " " + substrings[5] + " " + substrings[0].replace(
							";", "")).replace(OPEN_END, ""));
			if (i < entries.length - 1)
				substatus.append("\n");
		}

	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean toggleChecked() {
		checked = !checked;
		return checked;
	}

	public void setHeader(String header) {
		this.header = header;
		// Setting a header also marks this entry as a header row, and it cannot be cleared.
		this.isHeaderRow = true;
	}
}
