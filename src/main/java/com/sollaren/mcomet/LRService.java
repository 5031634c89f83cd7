/*
 * A started service that keeps itself woken by a one-shot alarm and, until first setup is done,
 * starts the position service. On API 19 only, scheduleAlarm sets an alarm 15 minutes ahead that
 * starts this service again, and each onStartCommand sets the next alarm, forming a chain.
 */
package com.sollaren.mcomet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.sollaren.position.PositionManagerService;
import com.sollaren.util.DebugLog;

public class LRService extends Service {

    /**
     * 900000 ms is 15 minutes.
     */
    private static int alarmInterval = 900000;

    public static void scheduleAlarm(Context ctxt) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            DebugLog.log("LRService: scheduleAlarm()");

            Context appContext = ctxt.getApplicationContext();
            AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appContext, LRService.class);
            intent.putExtra("callType", "Alarm");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setting the
            // alarm again replaces the pending alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmInterval, pi);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.log("LRService: onCreate()");
        // Before first setup the service only starts PositionManagerService and stops itself,
        // without scheduling an alarm.
        if (!MainApp.firstSetupCompleted) {
            Intent stopIntent1 = new Intent(this, PositionManagerService.class);
            startService(stopIntent1);
            DebugLog.log("LRService: starting PositionManagerService.class");
            stopSelf();
        } else {
            scheduleAlarm(this);
            DebugLog.log("LRService: cancelling " + PositionManagerService.class.getSimpleName() + " - MainApp.firstSetupCompleted == true");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("LRService: onStartCommand()");
        scheduleAlarm(this);
        // START_STICKY asks the system to recreate the service after the service is killed.
        return START_STICKY;
    }
}
