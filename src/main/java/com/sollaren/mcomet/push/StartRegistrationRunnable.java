/*
 * Posted onto LooperThread, so the first registration retry timer is created on that thread's
 * looper.
 */
package com.sollaren.mcomet.push;

class StartRegistrationRunnable implements Runnable {
    final LooperThread looperThread;

    StartRegistrationRunnable(LooperThread looperThread) {
        this.looperThread = looperThread;
    }

    @Override
    public void run() {
        PushIdListenerService.startRegistration(false);
    }
}
