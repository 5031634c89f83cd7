/*
 * Stores the update service from its binder in MainApp.updateService when bound, and sets the
 * field to null when the connection drops, so getUpdateService reflects the current binding.
 */
package com.sollaren.mcomet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sollaren.update.UpdateBinder;

class UpdateServiceConnection implements ServiceConnection {

    final MainApp app;

    UpdateServiceConnection(MainApp application) {
        this.app = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
       MainApp.updateService = ((UpdateBinder) rawBinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	MainApp.updateService = null;
    }
}
