/*
 * Retry handler that restarts the camera preview, clears recording so the capture button can take
 * another picture, then dismisses the dialog.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.hardware.Camera;

class RetryPreviewClickListener implements DialogInterface.OnClickListener {
    final PictureTakenCallback parent;
    final Camera camera;

    RetryPreviewClickListener(PictureTakenCallback parent, Camera camera) {
        this.parent = parent;
        this.camera = camera;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        camera.startPreview();
        parent.activity.recording = false;
        dialog.dismiss();
    }
}
