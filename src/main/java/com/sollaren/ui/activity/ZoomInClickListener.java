/*
 * Zooms the camera in by one step per click, with index as the upper bound for zoomLevel.
 */
package com.sollaren.ui.activity;

import android.hardware.Camera;
import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final CameraActivity activity;
    final int index;
    final Camera.Parameters parameters;

    ZoomInClickListener(CameraActivity activity, int index, Camera.Parameters parameters) {
        this.activity = activity;
        this.index = index;
        this.parameters = parameters;
    }

    @Override
    public void onClick(View view) {
        if (activity.zoomLevel < index && activity.camera != null) {
            activity.zoomLevel++;
            // The same Parameters object is updated and reapplied each time; for example,
            // zoomLevel 3 with index 5 becomes 4.
            parameters.setZoom(activity.zoomLevel);
            activity.camera.setParameters(parameters);
        }
    }
}
