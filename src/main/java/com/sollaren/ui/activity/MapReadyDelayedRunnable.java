/*
 * Delayed check that sends onCancel to the controller's callback unless the user has interacted
 * with the map by then.
 */
package com.sollaren.ui.activity;

class MapReadyDelayedRunnable implements Runnable {
    final MapController controller;

    MapReadyDelayedRunnable(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!controller.userInteracting) {
            controller.callback.onCancel();
        }
    }
}
