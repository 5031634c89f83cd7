/*
 * Holds one named timer for UtilityTimerService: its interval, its callback, and a remaining count
 * that starts equal to the interval.
 */
package com.sollaren.util;

class TimerEntry {
	final UtilityTimerService service; 
	public int remaining, interval;
	public String name;
	public TimerCallback callback;
	
	public TimerEntry(UtilityTimerService aService, String aName, int anInterval, TimerCallback aCallback) {
		this.service = aService;
		this.name = aName;
		this.interval = anInterval;
		this.callback = aCallback;
		this.remaining = anInterval;
	}
}
