/*
 * Full-screen photo capture screen. onCreate reads the output Uri and video quality from the
 * intent extras and finds the preview container and the capture button. onResume opens the camera,
 * swaps in a fresh CameraPreview, and wires the capture button, continuous focus and the zoom
 * controls; onPause releases the camera. As a result, the camera field is non-null only between
 * resume and pause, and only when opening succeeded.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import com.sollaren.mcomet.R;
import com.sollaren.util.CameraPreview;

public class CameraActivity extends Activity {
    Uri outputUri = null;

    private CameraPreview cameraPreview;
    Camera camera;
    boolean recording = false;
    
    int zoomLevel = 0;
    int maxZoomLevel = 0;
    
    FrameLayout previewContainer;
    ImageButton captureButton;
    private int videoQuality;

    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is busy
     * or missing, so every caller must check for null.
     */
    static public Camera openCamera() {
        Camera cam = null;

        try {
            cam = Camera.open();
        } catch (Exception e) {
            // camera is not available (in use or does not exist)
        }

        return cam;
    }

    /**
     * Created with the activity and shared by every capture.
     */
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
    
        /** Check if this device has a camera */
        private boolean hasCamera(Context context) {
                // Used only for the diagnostic log in onCreate.
                if (context.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA)) {
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * The preview callback is cleared and the surface callback removed before release, so
         * nothing reaches a released camera. Nulling the field makes a second call do nothing.
         */
        private void releaseCamera() {
                if (camera != null) {
                        camera.setPreviewCallback(null);
                        cameraPreview.getHolder().removeCallback(cameraPreview);
                        camera.release();
                        camera = null;
                }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.activity_camera);
                Intent intent = getIntent();
                
                // The starting intent must carry extras. The video quality falls back to 0 when
                // that key is absent.
                outputUri = (Uri)intent.getExtras().get("MEDIA_EXTRA_OUTPUT");
                videoQuality = intent.getExtras().getInt("MEDIA_EXTRA_VIDEO_QUALITY");
                previewContainer = (FrameLayout) findViewById(R.id.camera_preview);
                captureButton = (ImageButton) findViewById(R.id.button_capture);

                Log.wtf("MyCameraApp","onCreate: "+((hasCamera(this))?"Yes, there is a camera ":"Noop, no camera "));
                Log.wtf("MyCameraApp","onCreate:  Number of cameras :  "+Camera.getNumberOfCameras());
        }
       

        @Override
        public void onPause() {
                super.onPause();
                // Releasing on every pause frees the camera for other apps; onResume opens it
                // again.
                releaseCamera();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onResume() {
                super.onResume();
                // When opening fails, all the preview, capture and zoom wiring below is skipped.
                camera = openCamera();

                Log.wtf("MyCameraApp","onResume: camera instance : "+camera);
                if (camera != null) {
                        if (cameraPreview != null) {
                                previewContainer.removeView(cameraPreview);
                        }
                        cameraPreview = new CameraPreview(this, camera);
                        // A new preview view is added on every resume, replacing the earlier one
                        // in the container.
                        previewContainer.addView(cameraPreview);
                        captureButton.setOnClickListener(new CapturePictureClickListener(this));
            ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
            zoomControls.setZoomSpeed(1);


            Camera.Parameters params = camera.getParameters();
            // Continuous focus is applied, with setParameters, only when the device lists that
            // mode.
            if (params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // Both zoom listeners get the same Parameters object; the zoom-in listener also gets
            // the maximum zoom as its limit.
            if (params.isZoomSupported()) {

                int maxZoom = params.getMaxZoom();
                Log.i("max ZOOM ", "is " + maxZoom);
                zoomControls.setIsZoomInEnabled(true);
                zoomControls.setIsZoomOutEnabled(true);
                zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this, maxZoom, params));
                zoomControls
                        .setOnZoomOutClickListener(new ZoomOutClickListener(this, params));

            } else {
                // Devices without zoom support hide the controls entirely.
                zoomControls.setVisibility(View.GONE);

            }
                }
        } 
   
}
