/*
 * Zooms the camera out by one step per click, down to zero, updating the shared Parameters object
 * and reapplying it to the camera.
 */
package com.sollaren.ui.activity;

import android.hardware.Camera;
import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
    final CameraActivity activity;
    final Camera.Parameters parameters;

    ZoomOutClickListener(CameraActivity activity, Camera.Parameters parameters) {
        this.activity = activity;
        this.parameters = parameters;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens at zoom level 0 or when there is no camera.
        if (activity.zoomLevel > 0 && activity.camera != null) {
            activity.zoomLevel--;
            parameters.setZoom(activity.zoomLevel);
            activity.camera.setParameters(parameters);
        }
    }
}
