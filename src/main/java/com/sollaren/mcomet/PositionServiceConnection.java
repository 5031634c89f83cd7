/*
 * Takes the position service from its binder, stores it in MainApp.positionManagerService and then
 * refreshes the panic state; a lost connection clears the field.
 */
package com.sollaren.mcomet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sollaren.position.PositionBinder;

class PositionServiceConnection implements ServiceConnection {

    final MainApp app;

    PositionServiceConnection(MainApp application) {
        this.app = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        MainApp.positionManagerService = ((PositionBinder) rawBinder).getService();
        PanicEventHandler.getInstance().refreshPanicState();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // The system calls this when the connection is lost, for example when the service's
        // process dies; it is not called after unbindService.
        MainApp.positionManagerService = null;
    }
}
