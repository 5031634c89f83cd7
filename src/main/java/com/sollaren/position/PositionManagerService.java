/*
 * Runs a worker thread that obtains position fixes and hands them out. Callers queue requests with
 * addListener, which wakes the thread. run then asks the GPS source or demo data for a fix,
 * screens fixed results through the optional jump filter, gives the same fix to every queued
 * listener, and publishes it as the current position. The service monitor guards the queue,
 * fixRequested and hold mode, while a separate lock guards the published positions. onCreate
 * builds every collaborator, so the other methods depend on it having run first.
 */
package com.sollaren.position;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.R;
import com.sollaren.ui.activity.MainMenuActivity;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class PositionManagerService extends Service implements Runnable
{
    private long holdUntil = 0L; // GPS hold mode expiry time (ms)
    private PositionFix lastValidPosition = null;
    private PositionFix currentPosition = new PositionFix();
    private Object lock = new Object(); // synchronize currentPosition and lastValidPosition fields
    private final Binder binder = new PositionBinder(this);
    private LocationManager locationManager = null;
    private PositionPoster positionPoster = PositionPoster.getInstance();
    /**
     * Queue of ListenerEntry objects. addListener appends to it and run drains it from the front,
     * both under this object's monitor.
     */
    private Vector listeners; // listeners waiting for position result
    private PositionSource locationRequester = null;
    private PositionJumpFilter jumpFilter = null;
    private PositionUploader uploader = null;
    /**
     * Set by onDestroy; run checks it before and after waiting and leaves its loop once it is
     * true.
     */
    private boolean stopped = false;
    private boolean fixRequested = false; // next request is high priority
    private Settings featureFlags;
    private Handler handler;

    /**
     * lastValidPosition changes only for fixes whose status counts as fixed, so it keeps the last
     * good fix while later results are not fixed.
     */
    private void publishPosition(PositionFix position)
    {
        synchronized (lock)
        {
            currentPosition = position;
            if (position.isFixed())
            {
                lastValidPosition = position;
            }
        }
    }

    /**
     * Called first in onCreate to put the service in the foreground under notification id 5.
     * Tapping the notification opens MainMenuActivity as a launcher entry.
     */
    private void startForegroundNotification()
    {
        Intent notificationIntent = new Intent(this, MainMenuActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String mainText = getResources().getString(R.string.app_name);
        Notification notification = new NotificationCompat.Builder(this)
            .setContentTitle(mainText)
            .setContentText(getResources().getString(R.string.tap_to_launch, mainText))
            .setSmallIcon(R.drawable.icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build();
        startForeground(5, notification);
    }

    public PositionJumpFilter getJumpFilter()
    {
        return jumpFilter;
    }
    
    /**
     * Does nothing while isCmwEnabled(8) holds. Otherwise: policy 1 starts hold mode only with
     * ctrl or dev option 2048, and policy 5 always starts it. Policy 2 ends it, policy 3 ends it
     * only without that option, and policy 4 ends it once its time has passed.
     */
    synchronized public void applyHoldMode(int policy)
    {
        if (!featureFlags.isCmwEnabled(8))
        {
            boolean ctrlOrDev = (featureFlags.isCtrlEnabled(2048)
                | featureFlags.isDevOptionEnabled(2048));

            // && binds tighter than ||, so this reads (policy 1 and ctrlOrDev) or policy 5. The
            // next branch likewise reads policy 2 or (policy 3 and not ctrlOrDev).
            if ((policy == 1) && ctrlOrDev || (policy == 5))
            {
                // 4 hours for policy 5, otherwise 10 minutes
                long millis = (policy == 5 ? 14400000 : 600000);
                
                // Policy 1 at time T sets holdUntil to T + 600000 ms, and a repeat call restarts
                // the period from the new current time.
                holdUntil = millis + System.currentTimeMillis();
                DebugLog.logVerbose("PM:GHM until=" + MiscUtils.formatWithPattern((int)(holdUntil/1000), "M/d H:m:s"));
            }
            else if (policy == 2 || policy == 3 && !ctrlOrDev)
            {
                if (holdUntil > 0)
                {
                    DebugLog.logVerbose("PM:GHM off");
                }
                holdUntil = 0;
            }
            else if (policy == 4)
            {
                if (holdUntil > 0 && System.currentTimeMillis() >= holdUntil)
                {
                    DebugLog.logVerbose("PM:GHM expired");
                    holdUntil = 0;
                }
            }
        }
    }

    public void submitPosition(PositionFix position)
    {
        positionPoster.submit(position);
    }

    /**
     * Appends a one-shot request and wakes run from its wait. A high-priority entry also sets
     * fixRequested so the next fix request carries priority. A null listener only triggers a fix.
     */
    synchronized public void addListener(PositionListener listener, boolean highPriority)
    {
        ListenerEntry entry = new ListenerEntry(this);
        entry.listener = listener;
        entry.forceFix = highPriority;
        if (highPriority)
        {
            fixRequested = true;
        }
        listeners.addElement(entry);
        notify();
    }

    /** Asks for a fresh fix with no listener; it becomes the current position. */
    public void forceGetPos()
    {
        addListener(null, true);
    }

    /**
     * These uploader methods need onCreate to have created the uploader.
     */
    public void requestUploads(boolean immediate)
    {
        uploader.request(immediate);
    }
    
    // Creates or drops the jump filter according to the settings
    public void updateJumpFilter()
    {
        // An existing filter is kept as it is, so its state survives repeated calls while dev
        // option 16384 stays on. Turning the option off drops the filter and its counters.
        if (featureFlags.isDevOptionEnabled(16384))
        {
            if (jumpFilter == null)
            {
                FilterConfig config = new FilterConfig(
                    4,
                    90,
                    1,
                    900,
                    10,
                    200
                );
                jumpFilter = new PositionJumpFilter(config);
            }
        }
        else
        {
            jumpFilter = null;
        }
    }
    
    public void setUploadsEnabled(boolean enabled)
    {
        uploader.setEnabled(enabled);
    }

    /**
     * Both getters return the object stored by publishPosition, not a copy; lastValidPosition
     * stays null until the first fixed result.
     */
    public PositionFix getCurrentPosition()
    {
        synchronized (lock)
        {
            return currentPosition;
        }
    }

    public PositionFix getLastValidPosition()
    {
        synchronized (lock)
        {
            return lastValidPosition;
        }
    }

    public PositionUploader getUploader()
    {
        return uploader;
    }

    public void startUploader()
    {
        uploader.start();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        // featureFlags must exist before the uploader and updateJumpFilter use it. The listener
        // queue and the position source must exist before the worker thread starts and reads them.
        super.onCreate();
        startForegroundNotification();
        DebugLog.logVerboseTagged(getClass().getName(), "onCreate():Enter");
        featureFlags = Settings.getInstance();
        listeners = new Vector();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        uploader = new PositionUploader(this, featureFlags);
        // Handler() binds to the Looper of the thread running onCreate, and the GPS source
        // receives it.
        handler = new Handler();
        locationRequester = new GpsPositionSource(locationManager, handler);
        positionPoster.start();
        updateJumpFilter();
        new Thread(this, "POS MGR SVC").start();
        if (!DemoData.isDemoMode())
        {
            uploader.schedule();
        }
    }

    @Override
    public void onDestroy()
    {
        DebugLog.logVerboseTagged(getClass().getName(), "onDestroy():Enter");
        stopForeground(true);
        // Setting stopped before notify lets a run thread blocked in wait wake up, see the flag
        // and leave its loop.
        stopped = true;
        synchronized (this)
        {
            notify();
        }
        locationRequester.stop();
        positionPoster.abort();
        uploader.stop();
        super.onDestroy();
    }

    /**
     * Start requests need no handling; all setup is done in onCreate.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
    }

    @Override
    public void run()
    {
        DebugLog.logVerboseTagged(getClass().getName(), "run():Enter");
        // Seconds to wait for a request when none is queued; 0 makes wait block until notify.
        int holdMode = 0;
        try
        {
            while (!stopped)
            {
                try
                {
                    PositionFix position = null;
                    synchronized (this)
                    {
                        if (listeners.size() == 0 && !stopped)
                        {
                            // The thread waits only when the queue is empty. wait(0) lasts until
                            // addListener or onDestroy calls notify, and a holdMode of 5 gives a
                            // 5000 ms polling interval.
                            long millis = holdMode * 1000;
                            try
                            {
                                this.wait(millis);
                            }
                            catch (Exception e)
                            {
                                // ignored
                            }
                            if (stopped) // service stopped while waiting
                            {
                                break;
                            }
                        }
                    }
                    position=new PositionFix();
                    try
                    {
                        if (!DemoData.isDemoMode())
                        {
                            locationRequester.requestFix(position, fixRequested);
                        }
                        else
                        {
                            DemoData.fillDemoPosition(position);
                        }

                        synchronized (this)
                        {
                            // The priority request has been made, so the flag is cleared under the
                            // same monitor that addListener sets it under.
                            fixRequested = false;
                        }
                        if (position.isFixed())
                        {
                            if (jumpFilter != null)
                            {
                                // A filtered-out fix is neither delivered nor published. If the
                                // queue is empty, the next round waits the filter's repeat delay;
                                // otherwise it requests a new fix at once.
                                if (!jumpFilter.accept(position))
                                {
                                    holdMode = jumpFilter.getRepeatDelay();
                                    continue;
                                }
                            }
                            
                            // A speed of 32 or more asks for hold mode; applyHoldMode decides
                            // whether it actually starts.
                            if (position.speed >= 32)
                            {
                                DebugLog.logVerbose("GP:Speed>=" + String.valueOf(32));
                                applyHoldMode(1);
                            }
                        }
                        else
                        {
                            if (jumpFilter != null)
                            {
                                jumpFilter.reset();
                            }
                            if (position.status == 'N')
                            {
                                // A status 'N' result goes to the catch below, which substitutes
                                // the last valid coordinates.
                                throw new Exception("Null position");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DebugLog.logVerbose("PME1:" + e.toString());
                        // Hitting the reject limit resets the fix to the defaults of a fresh
                        // PositionFix, so listeners receive a result that is not fixed. Other
                        // failures keep their status but carry the last valid coordinates, if
                        // there are any.
                        if (e instanceof PositionRejectException)
                        {
                            position.status = 'N';
                            position.fixType = 2;
                            position.mode = 6;
                        }
                        else if (lastValidPosition != null)
                        {
                            position.latitudeE6 = lastValidPosition.latitudeE6;
                            position.longitudeE6 = lastValidPosition.longitudeE6;
                        }
                    }
                    synchronized (this)
                    {
                        // Every queued listener, including any added while the fix was being
                        // obtained, receives this same fix. A listener that throws is logged so
                        // the rest are still served.
                        while (listeners.size() > 0 && !stopped)
                        {
                            ListenerEntry entry = (ListenerEntry) listeners.elementAt(0);
                            if (entry.listener != null)
                            {
                                try
                                {
                                    entry.listener.onPosition(position, entry.forceFix);
                                }
                                catch (Exception e)
                                {
                                    DebugLog.logVerbose("PM:Listener err=" + e.toString());
                                }
                            }
                            listeners.removeElementAt(0);
                        }
                        // Each round in hold mode checks for expiry; once holdUntil passes,
                        // holdMode drops to 0 and the thread again waits for requests.
                        if (holdUntil > 0)
                        {
                            holdMode = 5; // wait 5 seconds between requests while in hold mode
                            applyHoldMode(4);
                        }
                        else
                        {
                            holdMode = 0;
                        }
                    }
                    // Published after delivery, outside the service monitor, under the separate
                    // position lock.
                    publishPosition(position);
                }
                catch (Throwable e)
                {
                    DebugLog.logVerbose("PME2:" + e.toString());
                    // The pause stops a failure that keeps repeating from spinning the loop.
                    MiscUtils.sleepMillis(1000);
                }
            }
        }
        finally
        {
            DebugLog.logVerboseTagged(getClass().getName(), "run():Leave");
        }
    }
}
