package com.sollaren.position;

import android.os.Handler;
import android.os.Looper;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.MainApp;
import com.sollaren.transport.HttpPosterService;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 * Scheduled tracking upload ("tracker"). Every gps_req_interval seconds, while tracking is on, it asks
 * the position service for a fix and collects it; send_threshold fixes go to the server in one upload
 * (PositionPoster's layout). Tracking is on while it is enabled (clock-in with ctrl 16), inside the
 * track_start_time..track_stop_time window of a day in track_days_mask (bit 0 = Sunday), or in
 * immediate mode (panic), where every fix is sent at once.
 */
public class PositionUploader implements PositionListener
{
    private final PositionManagerService service;
    private final Settings settings;
    /**
     * The tick runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vector batch = new Vector();
    private boolean enabled;
    private boolean immediate = false;
    private boolean scheduled = false;
    private int lastUploadTime = 0;
    private int uploadCount = 0;

    private final Runnable tick = new Runnable() {
        public void run()
        {
            // A false value ends the tick chain, and stop also removes a tick that is already
            // pending.
            if (scheduled)
            {
                if (isTracking())
                {
                    // Ticks outside tracking keep rescheduling, so tracking resumes on its own
                    // when the window opens.
                    service.addListener(PositionUploader.this, immediate);
                }
                // The delay is read on every tick, so a changed interval takes effect from the
                // next tick.
                handler.postDelayed(this, getInterval() * 1000L);
            }
        }
    };

    public PositionUploader(PositionManagerService svc, Settings settings)
    {
        this.service = svc;
        this.settings = settings;
        this.enabled = settings.isStatusSet(1) && settings.isCtrlEnabled(16);
    }

    int getInterval()
    {
        int interval = settings.getInt("gps_req_interval");
        // Same fallback as clampGpsInterval: under 15 becomes 60. Immediate mode caps the interval
        // at 60, so 300 gives 60 and 30 stays 30.
        if (interval < 15)
        {
            interval = 60;
        }
        return immediate ? Math.min(interval, 60) : interval;
    }

    /** True inside the tracking window of a tracked day. */
    public boolean inTrackingWindow()
    {
        int daysMask = settings.getInt("track_days_mask");
        // DAY_OF_WEEK is 1 for Sunday, so Sunday maps to bit 0 and Saturday to bit 6.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if ((daysMask & (1 << day)) == 0)
        {
            return false;
        }
        // Seconds into the local day. Both ends are inclusive, and a start later than the stop
        // matches no time.
        int now = MiscUtils.getLocalNow() % 86400;
        return now >= settings.getInt("track_start_time") && now <= settings.getInt("track_stop_time");
    }

    public boolean isTracking()
    {
        return immediate || enabled || inTrackingWindow();
    }

    /**
     * Immediate mode on (panic) sends each fix as soon as it comes and asks for one now; off returns to
     * the batched schedule.
     */
    public void request(boolean immediate)
    {
        this.immediate = immediate;
        if (immediate)
        {
            // Asks for a fix now with high priority. Turning immediate off leaves collected fixes
            // for the threshold or setEnabled(false).
            service.addListener(this, true);
        }
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (!enabled)
        {
            // Disabling sends whatever has been collected, even below the threshold.
            send();
        }
    }

    /** Starts the schedule if needed and asks for a fix now. */
    public void start()
    {
        schedule();
        service.addListener(this, true);
    }

    public synchronized void schedule()
    {
        // Calling again while scheduled does not start a second tick chain.
        if (!scheduled)
        {
            scheduled = true;
            handler.postDelayed(tick, getInterval() * 1000L);
        }
    }

    public synchronized void stop()
    {
        scheduled = false;
        handler.removeCallbacks(tick);
    }

    public void onPosition(PositionFix position, boolean highPriority)
    {
        // Fixes without a position are dropped and never count toward the threshold.
        if (!position.isFixed())
        {
            return;
        }
        synchronized (this)
        {
            batch.addElement(position);
        }
        // A threshold of 0 or less sends on every fix, just as immediate mode does.
        if (immediate || batch.size() >= settings.getInt("send_threshold"))
        {
            send();
        }
    }

    /** Uploads the collected fixes; false when there was nothing to send or no post queue. */
    public synchronized boolean send()
    {
        HttpPosterService poster = MainApp.getHttpPosterService();
        if (batch.isEmpty() || poster == null)
        {
            return false;
        }
        try
        {
            poster.enqueue(MainApp.getAccountInfo(), PositionPoster.buildUpload(batch), false);
            // Counts fixes handed to the post queue, not deliveries the server confirmed.
            uploadCount += batch.size();
            // Cleared only after enqueue returns. On an exception the fixes stay for the next
            // send.
            batch.removeAllElements();
            lastUploadTime = MiscUtils.getUnixTime();
            return true;
        }
        catch (Exception e)
        {
            DebugLog.logVerbose("PU:" + e.toString());
            return false;
        }
    }

    public synchronized String getStatusText()
    {
        StringBuffer text = new StringBuffer("Tracking: ").append(isTracking() ? "on" : "off");
        if (immediate)
        {
            text.append(" (panic)");
        }
        text.append("\nInterval: ").append(getInterval()).append(" s");
        text.append("\nPositions waiting: ").append(batch.size());
        text.append("\nPositions sent: ").append(uploadCount);
        // 0 means this instance has made no upload yet.
        text.append("\nLast upload: ").append(lastUploadTime == 0 ? "none" : MiscUtils.formatWithPattern(lastUploadTime, "M/d H:mm:ss"));
        PositionFix last = service.getLastValidPosition();
        if (last != null)
        {
            text.append("\nLast position: ").append(last.latitude).append(", ").append(last.longitude);
        }
        return text.toString();
    }
}
