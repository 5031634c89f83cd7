/*
 * Gets a position either from a recent last-known GPS fix or by starting GPS updates on the
 * handler's thread and blocking the caller until onLocationChanged delivers a location. The wait
 * ends early when stop is called or when starting the updates fails. The fields received,
 * listening and stopped are shared between the blocked caller and the handler thread, guarded by
 * this object's monitor with wait and notifyAll. Once updates start they keep running across
 * requests until stop removes them, and fill copies the chosen Location into the PositionFix.
 */
package com.sollaren.position;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.sollaren.util.DebugLog;

/**
 * Position source on the device's GPS through LocationManager. Updates are delivered on the handler's
 * thread while a request waits; a recent last-known fix answers a request that is not forced.
 */
public class GpsPositionSource implements PositionSource, LocationListener
{
    /** Longest wait for a fix, in milliseconds. */
    static final int FIX_TIMEOUT = 60000;
    /** Age (ms) under which the last known fix answers a request that is not forced. */
    static final int MAX_FIX_AGE = 10000;

    private final LocationManager locationManager;
    private final Handler handler;
    private Location received = null;
    private boolean listening = false;
    private boolean stopped = false;

    public GpsPositionSource(LocationManager locationManager, Handler handler)
    {
        this.locationManager = locationManager;
        this.handler = handler;
    }

    public void requestFix(PositionFix fix, boolean force) throws Exception
    {
        Location location = null;
        if (!force)
        {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // For example, a last fix 4000 ms old is used directly, while one 12000 ms old sends
            // the request on to wait for a fresh location.
            if (last != null && System.currentTimeMillis() - last.getTime() < MAX_FIX_AGE)
            {
                location = last;
            }
        }
        if (location == null)
        {
            synchronized (this)
            {
                // Any location left from an earlier request is cleared, so only one delivered
                // after this point ends the wait.
                received = null;
                // Updates are registered only once; listening stays true after a successful start,
                // so later requests simply wait on the running updates, and after stop nothing is
                // registered again.
                if (!listening && !stopped)
                {
                    listening = true;
                    // The registration is posted to the handler's thread because the calling
                    // thread is about to block in wait below.
                    handler.post(new Runnable() {
                        public void run()
                        {
                            startUpdates();
                        }
                    });
                }
                long end = System.currentTimeMillis() + FIX_TIMEOUT;
                // The loop re-checks every exit condition after each wake-up: a location arrived,
                // stop was called, starting updates failed, or the deadline passed.
                while (received == null && !stopped && listening && System.currentTimeMillis() < end)
                {
                    // The wait is at least 1 ms because wait(0) would block with no time limit
                    // when the remaining time rounds to zero.
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                // Location stays null on timeout, stop or failed start, and then the fix is left
                // untouched.
                location = received;
            }
        }
        if (location != null)
        {
            fill(fix, location);
        }
    }

    private void startUpdates()
    {
        try
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, handler.getLooper());
        }
        catch (Exception e)
        {
            DebugLog.logVerbose("GPS:" + e.toString());
            synchronized (this)
            {
                // Clearing listening wakes the waiting caller at once, and lets a later request
                // try to register again.
                listening = false;
                notifyAll();
            }
        }
    }

    static void fill(PositionFix fix, Location location)
    {
        fix.status = 'G';
        fix.fixType = 4;
        fix.mode = 8;
        // Location time is in milliseconds, and it is stored as whole seconds.
        fix.time = (int) (location.getTime() / 1000L);
        fix.latitude = String.valueOf(location.getLatitude());
        fix.longitude = String.valueOf(location.getLongitude());
        // Degrees are scaled to millionths and truncated; for example, 51.5 becomes 51500000.
        fix.latitudeE6 = (int) (location.getLatitude() * 1E6);
        fix.longitudeE6 = (int) (location.getLongitude() * 1E6);
        // m/s to mph, the unit the speed limits are given in
        fix.speed = (int) (location.getSpeed() * 2.2369363f);
        fix.bearing = (int) location.getBearing();
        fix.accuracy = (int) location.getAccuracy();
        fix.altitude = (int) location.getAltitude();
        Bundle extras = location.getExtras();
        // The satellite count comes from the provider's extras when present; otherwise it is 0.
        fix.satellites = extras != null ? extras.getInt("satellites", 0) : 0;
        fix.valid = true;
    }

    public void stop()
    {
        synchronized (this)
        {
            // Setting stopped and notifying releases any caller blocked in requestFix; the removal
            // of updates is posted to the handler's thread.
            stopped = true;
            notifyAll();
        }
        handler.post(new Runnable() {
            public void run()
            {
                locationManager.removeUpdates(GpsPositionSource.this);
            }
        });
    }

    public void onLocationChanged(Location location)
    {
        synchronized (this)
        {
            // Each update overwrites the previous location, and a waiting request takes whichever
            // is current when it wakes.
            received = location;
            notifyAll();
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    public void onProviderEnabled(String provider)
    {
    }

    public void onProviderDisabled(String provider)
    {
    }
}
