/*
 * Keep handler for a captured picture: it writes the bytes to the file at the camera activity's
 * outputUri, then returns RESULT_OK and finishes the camera activity.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SavePictureClickListener implements DialogInterface.OnClickListener {
    final PictureTakenCallback parent;
    final byte[] data;

    SavePictureClickListener(PictureTakenCallback parent, byte[] data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any existing file at that path is overwritten, since FileOutputStream opens it without
        // append.
        File pictureFile = new File(parent.activity.outputUri.getPath());

        if (pictureFile == null) {
            Log.d("MyCameraApp", "Error creating media file, check storage permissions: "
            );
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                fos.write(data);
                fos.close();
                // recording is cleared and the result is set only after the write and close
                // succeed; on an exception the error is logged and the activity stays open.
                parent.activity.recording = false;
                Intent resultIntent = new Intent();
                parent.activity.setResult(Activity.RESULT_OK, resultIntent);
                parent.activity.finish();
            } catch (FileNotFoundException e) {
                Log.d("MyCameraApp", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("MyCameraApp", "Error accessing file: " + e.getMessage());
            }
            dialog.dismiss();
        }
    }
}
