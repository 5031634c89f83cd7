/*
 * Dialog button handler that removes one attachment. It finds the activity's binary-data record
 * that matches the URI, deletes the stored file, drops the record and hides the view that showed
 * it. It does not check which button was pressed.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.sollaren.data.StoreRecord;

class AttachmentRemoveListener implements DialogInterface.OnClickListener {
	final BaseFieldsActivity activity;
	final Uri uri;
	final View view;
	
	AttachmentRemoveListener(BaseFieldsActivity activity, Uri uri, View view) {
		this.activity = activity;
		this.uri = uri;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The scan stops at the first match. This matters because removeElementAt shifts later
		// records down a slot. If no record matches, nothing happens.
		for (int i = 0; i < activity.binaryDataRecs.size(); i++) {
			String currentValue = ((StoreRecord) activity.binaryDataRecs.elementAt(i)).value.toString();
			if (currentValue.equals(uri.toString().replace("file://", ""))) {
				BaseFieldsActivity.deleteBinaryFile(currentValue);
				activity.binaryDataRecs.removeElementAt(i);
				view.setVisibility(View.GONE);
				break;
			}
		}
	}
}
