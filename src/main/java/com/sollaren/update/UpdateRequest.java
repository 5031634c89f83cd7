package com.sollaren.update;

/**
 * One queued update: which updaters to run (mask bit 1 setup, 2 messages, 4 orders), whether it is a
 * full sync, and who hears the result (may be null).
 */
class UpdateRequest {
    /**
     * Bits combine: 6 runs the messages and orders updaters. All three values are fixed at
     * construction.
     */
    private final long notifyMask;
    private final boolean fullSync;
    private final UpdateListener listener;

    UpdateRequest(long notifyMask, boolean fullSync, UpdateListener listener) {
        this.notifyMask = notifyMask;
        this.fullSync = fullSync;
        this.listener = listener;
    }

    long getNotifyMask() {
        return notifyMask;
    }

    boolean isFullSync() {
        return fullSync;
    }

    UpdateListener getListener() {
        return listener;
    }
}
