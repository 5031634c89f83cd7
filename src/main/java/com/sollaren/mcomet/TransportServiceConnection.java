/*
 * Stores the transport service from its binder in MainApp.httpPosterService on connection and
 * clears it on disconnection; resetAppData and getHttpPosterService read that static field.
 */
package com.sollaren.mcomet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sollaren.transport.LocalBinder;

class TransportServiceConnection implements ServiceConnection {

    final MainApp app;

    TransportServiceConnection(MainApp application) {
        this.app = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
       MainApp.httpPosterService = ((LocalBinder) rawBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	MainApp.httpPosterService = null;
    }
}
