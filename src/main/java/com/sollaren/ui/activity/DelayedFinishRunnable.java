/*
 * Deferred task that closes the activity held by an ArchivedFormsReceiver, unless its settings
 * report isCmwEnabled(8) as true.
 */
package com.sollaren.ui.activity;

class DelayedFinishRunnable implements Runnable {
    final ArchivedFormsReceiver owner;

    DelayedFinishRunnable(ArchivedFormsReceiver activityreceiver) {
        owner = activityreceiver;
    }

    @Override
    public void run() {
        // When the check is true, the activity stays open and nothing else happens.
        if (owner.activity.settings.isCmwEnabled(8)) {
            return;
        } else {
            owner.activity.finish();
            return;
        }
    }
}
