/*
 * Size option for the image editor: a click sets the editing size to 6, records it and closes the
 * picker dialog.
 */
package com.sollaren.ui.activity;

import android.app.Dialog;
import android.view.View;

import com.sollaren.data.Settings;
import com.sollaren.ui.component.EditImageField;

class EditImageSizeSixListener implements android.view.View.OnClickListener {

	final EditImageActivity activity;
	final Dialog dialog;
	
	EditImageSizeSixListener(EditImageActivity activity, Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The value goes live in EditImageField and is stored under editimage_size in Settings;
		// both calls must use the same number.
		EditImageField.setSize(6);
		Settings.getInstance().setInt("editimage_size", 6);
		dialog.dismiss();
	}

}
