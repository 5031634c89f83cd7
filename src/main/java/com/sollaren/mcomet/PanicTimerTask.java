/*
 * Fires once on the Timer thread after the trigger delay, toggles the panic, then clears the
 * handler's timer so that a later trigger can start afresh.
 */
package com.sollaren.mcomet;

import com.sollaren.util.DebugLog;

import java.util.TimerTask;

class PanicTimerTask extends TimerTask {
    final PanicEventHandler panicHandler;

    PanicTimerTask(PanicEventHandler panicHandler) {
        super();
        this.panicHandler = panicHandler;
    }

    @Override
    public void run() {
        DebugLog.log("PE:Trigger timer event");
        panicHandler.togglePanic();
        panicHandler.cancelTriggerTimer();
    }
}
