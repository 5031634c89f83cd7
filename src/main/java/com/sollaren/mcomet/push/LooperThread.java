/*
 * Gives the first registration retry timer a thread with its own Looper. The posted runnable
 * starts the timer there, and loop() blocks until RegistrationRetryTimer quits it.
 */
package com.sollaren.mcomet.push;

import android.os.Handler;
import android.os.Looper;

import com.sollaren.util.DebugLog;

class LooperThread extends Thread {
    @Override
    public void run() {
        DebugLog.log("LooperThread:Starting thread");
        Looper.prepare();
        new Handler().post(new StartRegistrationRunnable(this));
        Looper.loop();
        DebugLog.log("LooperThread:Ending thread");
    }
}
