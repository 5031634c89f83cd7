/*
 * Camera callback for a captured picture: it stops the preview and shows a Keep or Retry dialog,
 * handing the picture bytes to SavePictureClickListener and the camera to
 * RetryPreviewClickListener.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

class PictureTakenCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    PictureTakenCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        camera.stopPreview();
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage("Do you want \nto keep the picture?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Keep",
                new SavePictureClickListener(this, data));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Retry",
                new RetryPreviewClickListener(this, camera));
        alertDialog.show();
        // Set the Height and Width
        alertDialog.getWindow().setLayout(600, 800);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.y = 100;
        window.setAttributes(wlp);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    }
}
