/*
 * Runs on a timer thread and submits the task activity's form, holding the activity's syncLock so
 * it never runs at the same time as other code locked on that object.
 */
package com.sollaren.ui.activity;

import java.util.TimerTask;

import com.sollaren.ui.Dialogs;

class AutoSaveTimerTask extends TimerTask {
    final TaskActivity activity;
    /**
     * Set by cancel() so that a run already queued but not yet inside the lock does nothing once
     * it gets the lock.
     */
    private boolean cancelled;
    
    AutoSaveTimerTask(final TaskActivity activity) {
        this.cancelled = false;
        this.activity = activity;
    }
    
    /**
     * Sets the flag before the base cancel, because the base cancel alone does not stop a run that
     * has already started.
     */
    public boolean cancel() {
        this.cancelled = true;
        return super.cancel();
    }
    
    @Override
    public void run() {
        synchronized (this.activity.syncLock) {
            if (!this.cancelled) {
                try {
                    // The false argument is passed through to the activity as is; any exception is
                    // shown to the user as an error dialog instead of being thrown on the timer
                    // thread.
                    this.activity.validateAndSubmit(false);
                }
                catch (Exception ex) {
                    Dialogs.showError(this.activity, ex);
                }
            }
        }
    }
}
