/*
 * Posted by ReadOrderReceiver, it reaches the activity through that receiver and calls loadOrder.
 */
package com.sollaren.ui.activity;

class ReceiverRefreshRunnable implements Runnable {
    final ReadOrderReceiver receiver;

    ReceiverRefreshRunnable(ReadOrderReceiver readOrderReceiver) {
        this.receiver = readOrderReceiver;
    }

    public void run() {
        this.receiver.activity.loadOrder();
    }
}
