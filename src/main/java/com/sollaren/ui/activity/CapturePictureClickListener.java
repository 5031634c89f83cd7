/*
 * Starts a still capture from the camera screen when one is not already pending.
 */
package com.sollaren.ui.activity;

import android.view.View;

class CapturePictureClickListener implements View.OnClickListener {
    final CameraActivity activity;

    CapturePictureClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The recording flag blocks a second takePicture until a retry or a successful save clears
        // it; a null camera does nothing.
        if (!activity.recording && activity.camera != null) {
            activity.recording = true;
            activity.camera.takePicture(null, null, activity.pictureCallback);
        }
    }
}
