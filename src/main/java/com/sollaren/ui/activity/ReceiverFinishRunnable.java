/*
 * Finishes the timekeeping activity; TimekeepingFinishReceiver posts it to the activity's handler.
 */
package com.sollaren.ui.activity;

class ReceiverFinishRunnable implements Runnable {
    final TimekeepingFinishReceiver receiver;
    
    ReceiverFinishRunnable(final TimekeepingFinishReceiver receiver) {
        this.receiver = receiver;
    }
    
    public void run() {
        this.receiver.activity.finish();
    }
}
