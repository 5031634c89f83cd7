/*
 * Dialog handler that opens an image editor activity for the given picture URI after storing the
 * owning field in pendingField. Without a touchscreen it only shows a not-supported toast.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.component.CustomField;
import com.sollaren.util.MiscUtils;

class EditImageClickListener implements DialogInterface.OnClickListener {
    final BaseFieldsActivity activity;
    final Uri uri;
    final View view;

    EditImageClickListener(BaseFieldsActivity activity, View view, Uri uri) {
        this.activity = activity;
        this.view = view;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nodeCount is reset first, so it is cleared even when editing is not supported.
        activity.nodeCount = 0;
        if (!MiscUtils.hasTouchscreen(MainApp.getAppContext())) {
            Toast.makeText(MainApp.getAppContext(), R.string.feature_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            // The clicked view must sit three levels below a CustomField; an ancestor of any other
            // type makes this cast throw.
            activity.pendingField = (CustomField) view.getParent().getParent().getParent();
            // A htc_pen setting of 1 picks the HTC editor; both branches pass the URI as fileUri
            // and use request code 5.
            if (activity.settings.getInt("htc_pen") == 1) {
                Intent imagePickerIntent = new Intent(activity.getApplicationContext(),
                        EditImageHTCActivity.class);
                imagePickerIntent.putExtra("fileUri", uri);
                activity.startActivityForResult(
                        imagePickerIntent, 5);
            } else {
                Intent imagePickerIntent = new Intent(activity.getApplicationContext(),
                        EditImageActivity.class);
                imagePickerIntent.putExtra("fileUri", uri);
                activity.startActivityForResult(
                        imagePickerIntent, 5);
            }
        }
    }
}
