/*
 * Saves pending form changes on a background thread, started by the drop-down add listener after a
 * new value is stored.
 */
package com.sollaren.ui.component;

import com.sollaren.data.FormScreenStore;

class SyncRunnable implements Runnable {

    AddDropDownItemClickListener owner;

    SyncRunnable(AddDropDownItemClickListener o) {
        owner = o;
    }

    @Override
    public synchronized void run() {
        // saveChanges runs on whatever thread calls run, here the new thread, so the UI thread
        // does not wait for it.
        FormScreenStore.getInstance().saveChanges();
    }

}
