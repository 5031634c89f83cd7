/*
 * Button handler that forwards the clicked view to the controller, which switches the map type and
 * relabels that button.
 */
package com.sollaren.ui.activity;

import android.view.View;

class MapToggleClickListener implements View.OnClickListener {
    final MapController controller;

    MapToggleClickListener(MapController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        controller.toggleMapType(view);
    }
}
