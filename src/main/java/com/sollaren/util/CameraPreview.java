/*
 * Displays the live camera picture on a SurfaceView. The surface callbacks attach the camera to
 * the holder and start the preview when the surface appears, and restart it when the surface
 * changes.
 */
package com.sollaren.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's live picture for CameraActivity; the preview runs while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Without registering this callback the surface events, and so the preview, would never
        // start.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be attached before the preview starts.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Failures are only logged, leaving the surface blank.
            DebugLog.log("CameraPreview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A holder with no surface has nothing to draw on, so the preview is left as it is.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before rebinding, since the holder is re-attached while the
            // surface changes.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            DebugLog.log("CameraPreview: " + e);
        }
    }

    /**
     * Does nothing; the preview is not stopped here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
