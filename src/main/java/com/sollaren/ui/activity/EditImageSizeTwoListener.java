/*
 * Size option for the image editor: a click sets the editing size to 2, records it and closes the
 * picker dialog.
 */
package com.sollaren.ui.activity;

import android.app.Dialog;
import android.view.View;

import com.sollaren.data.Settings;
import com.sollaren.ui.component.EditImageField;

class EditImageSizeTwoListener implements android.view.View.OnClickListener {

	final EditImageActivity activity;
	final Dialog dialog;
	
	EditImageSizeTwoListener(EditImageActivity activity, Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The value goes live in EditImageField and is stored under editimage_size in Settings;
		// both calls must use the same number.
		EditImageField.setSize(2);
		Settings.getInstance().setInt("editimage_size", 2);
		dialog.dismiss();
	}

}
