/*
 * Fills MainApp.utilityTimerService from the binder when the service connects and clears it on
 * disconnect; AutoLogoutAlarm schedules through this reference, so the service must be connected
 * first.
 */
package com.sollaren.mcomet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sollaren.util.ServiceBinder;

class UtilityServiceConnection implements ServiceConnection {

    final MainApp app;

    UtilityServiceConnection(MainApp application) {
        this.app = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        MainApp.utilityTimerService = ((ServiceBinder) rawBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        MainApp.utilityTimerService = null;
    }
}
