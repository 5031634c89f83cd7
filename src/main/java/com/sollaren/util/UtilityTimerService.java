package com.sollaren.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Vector;

/**
 * Bound service that keeps named countdown timers (AUTOSETUP, AUTOLOGOUT, PANIC_RESUME, "status timer",
 * "nag status timer"). Times are in seconds; the service ticks once a second. When a timer runs out its
 * callback is called: a repeating timer whose callback returns true starts its next interval, any other
 * timer is dropped.
 */
public class UtilityTimerService extends Service {

	private final Vector timers = new Vector();
	private final Vector repeating = new Vector();
	private Handler handler;
	/**
	 * True while a tick is posted; it keeps startTicking from posting a second one.
	 */
	private boolean ticking = false;

	private final Runnable tick = new Runnable() {
		public void run() {
			// Cleared before onTick so that the startTicking at its end can post the next tick.
			ticking = false;
			onTick();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		timers.clear();
		repeating.clear();
		super.onDestroy();
	}

	private synchronized TimerEntry find(String name) {
		for (int i = 0; i < timers.size(); i++) {
			TimerEntry entry = (TimerEntry) timers.elementAt(i);
			if (entry.name.equals(name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Starts (or restarts) the named timer; it runs out after intervalSec seconds.
	 */
	public synchronized void schedule(String name, int intervalSec, boolean repeat, TimerCallback callback) {
		// Any timer with the same name is dropped first, so a name has at most one timer and
		// getTimerCount returns 0 or 1.
		cancelTimer(name);
		TimerEntry entry = new TimerEntry(this, name, intervalSec, callback);
		timers.addElement(entry);
		if (repeat) {
			repeating.addElement(entry);
		}
		startTicking();
	}

	public void startTimer(String name, int intervalSec, boolean repeat, TimerCallback callback) {
		schedule(name, intervalSec, repeat, callback);
	}

	public void scheduleTimer(String name, int intervalSec, boolean repeat, TimerCallback callback) {
		schedule(name, intervalSec, repeat, callback);
	}

	public void scheduleTimer(String name, int intervalSec, TimerCallback callback) {
		// This overload repeats by default.
		schedule(name, intervalSec, true, callback);
	}

	/**
	 * Re-arms an existing timer with a new interval.
	 */
	public synchronized void scheduleTimer(String name, int intervalSec) {
		TimerEntry entry = find(name);
		if (entry != null) {
			// This only re-arms the timer. An unknown name is ignored, and the callback and repeat
			// setting stay as they were.
			entry.interval = intervalSec;
			entry.remaining = intervalSec;
		}
	}

	public synchronized void cancelTimer(String name) {
		TimerEntry entry = find(name);
		if (entry != null) {
			timers.removeElement(entry);
			repeating.removeElement(entry);
		}
	}

	public synchronized int getTimerCount(String name) {
		int count = 0;
		for (int i = 0; i < timers.size(); i++) {
			if (((TimerEntry) timers.elementAt(i)).name.equals(name)) {
				count++;
			}
		}
		return count;
	}

	/** Seconds left before the named timer runs out, 0 when it is not running. */
	public synchronized int getTimeRemaining(String name) {
		TimerEntry entry = find(name);
		return entry == null ? 0 : entry.remaining;
	}

	public int getTimerSeconds(String name) {
		return getTimeRemaining(name);
	}

	/** Seconds elapsed in the named timer's current interval, 0 when it is not running. */
	public synchronized int getTimerValue(String name) {
		TimerEntry entry = find(name);
		// For example, an interval of 60 with 45 left gives 15.
		return entry == null ? 0 : entry.interval - entry.remaining;
	}

	private synchronized void startTicking() {
		// Ticking stops once no timer is left and resumes with the next schedule. Before onCreate
		// there is no handler to post to.
		if (!ticking && !timers.isEmpty() && handler != null) {
			ticking = true;
			handler.postDelayed(tick, 1000);
		}
	}

	private void onTick() {
		Vector due = new Vector();
		synchronized (this) {
			for (int i = 0; i < timers.size(); i++) {
				TimerEntry entry = (TimerEntry) timers.elementAt(i);
				// A timer with an interval of 0 or less is due on every tick.
				entry.remaining--;
				if (entry.remaining <= 0) {
					due.addElement(entry);
				}
			}
		}
		for (int i = 0; i < due.size(); i++) {
			TimerEntry entry = (TimerEntry) due.elementAt(i);
			boolean repeat;
			synchronized (this) {
				// A callback run earlier in this tick may have cancelled this timer.
				if (!timers.contains(entry)) {
					continue;
				}
				repeat = repeating.contains(entry);
				// The timer is reset before its callback, so the callback can re-arm it with
				// scheduleTimer(name, sec).
				entry.remaining = entry.interval;
			}
			boolean keep;
			// The callback runs outside the lock, so threads calling schedule or cancel are not
			// held up by it. A callback that throws counts as false.
			try {
				keep = entry.callback.onTick();
			} catch (Exception e) {
				DebugLog.log("UTS:" + entry.name + " " + e);
				keep = false;
			}
			synchronized (this) {
				// If the callback scheduled the same name anew, this entry is already gone and the
				// new one stays.
				if (!(repeat && keep)) {
					timers.removeElement(entry);
					repeating.removeElement(entry);
				}
			}
		}
		startTicking();
	}
}
