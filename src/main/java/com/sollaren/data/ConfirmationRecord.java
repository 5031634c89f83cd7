package com.sollaren.data;

/**
 * One row of the send history (table confirmation): what was sent and when it was queued
 * and sent (sent time 0 = not yet, -1 = refused by the server).
 */
public class ConfirmationRecord {

	public long id;
	public String text;
	public int startTime;
	public int sentTime;
	public String formData;
	public String formHtml;
	public int group;
	public int showHeader;

	public ConfirmationRecord(long msgId, String title, int type, int startTime, int sentTime, String formHtml, int calendarDay) {
		this.id = msgId;
		this.text = title;
		this.startTime = startTime;
		this.sentTime = sentTime;
		// formData and formHtml both start from the formHtml argument, and group takes
		// calendarDay.
		this.formData = formHtml;
		this.formHtml = formHtml;
		this.group = calendarDay;
	}
}
