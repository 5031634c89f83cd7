/*
 * Dialog handler that asks the activity to confirm deleting the image at the given URI for the
 * given view, then resets nodeCount to zero.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

class ImageDialogClickListener implements DialogInterface.OnClickListener {
    final BaseFieldsActivity activity;
    final Uri uri;
    final View view;

    ImageDialogClickListener(BaseFieldsActivity activity, View view, Uri uri) {
        this.activity = activity;
        this.view = view;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDeleteImage(view, uri);
        activity.nodeCount = 0;
    }
}
