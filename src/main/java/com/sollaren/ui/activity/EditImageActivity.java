/*
 * Drawing screen whose whole content view is an EditImageField built from the intent's fileUri and
 * draw extras. The options menu saves the field's bitmap to fileUri and finishes with RESULT_OK or
 * RESULT_CANCELED, depending on whether saveBitmap succeeded. The menu can also open a dialog of
 * pen-size buttons, or ask for confirmation before finishing without saving. Until first setup is
 * done, the screen sends the user to MainMenuActivity and closes.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.EditImageField;

/**
 * Drawing screen: draws on a blank page (extra "draw") or over the photo in "fileUri", and saves
 * the result into "fileUri".
 */
public class EditImageActivity extends BaseActivity {
	EditImageField editImageField;
	private Uri fileUri;

	public EditImageActivity() {
		super(0, R.string.image_editing);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The redirect passes ArchivedFormsActivity, not this class, in the "class" extra, and the
		// return below keeps the rest of onCreate from running on a finishing activity.
		if (!MainApp.firstSetupCompleted) {
			Intent i = new Intent(this, MainMenuActivity.class);
			i.putExtra("class", ArchivedFormsActivity.class);
			startActivity(i);
			finish();
			return;
		}
		fileUri = getIntent().getParcelableExtra("fileUri");
		// A missing draw extra reads as false, so by default the field works over the image at
		// fileUri.
		editImageField = new EditImageField(this, fileUri, getIntent().getBooleanExtra("draw", false));
		setContentView(editImageField);
		handler.postDelayed(new EditImageDelayedRunnable(this), 100);
	}

	/**
	 * Redraws the page.
	 */
	void updateView(int index) {
		editImageField.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 6, 7 and 4 are matched in onMenuItemSelected, so a change here must also be
		// made there.
		menu.add(0, 6, 0, R.string.save);
		menu.add(0, 7, 0, "Tools");
		menu.add(0, 4, 0, R.string.exit);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == 6) {
			setResult(editImageField.saveBitmap(fileUri) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			finish();
		} else if (itemId == 7) {
			showSizeDialog();
		} else if (itemId == 4) {
			// ExitRunnable only calls finish, so no result is set and the caller receives the
			// default RESULT_CANCELED.
			Dialogs.showConfirmDialog(this, R.string.really_exit, new ExitRunnable());
		}
		return true;
	}

	private void showSizeDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Pen size");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addSizeButton(layout, "2", new EditImageSizeTwoListener(this, dialog));
		addSizeButton(layout, "4", new EditImageSizeFourListener(this, dialog));
		addSizeButton(layout, "6", new EditImageSizeSixListener(this, dialog));
		addSizeButton(layout, "8", new EditImageSizeEightListener(this, dialog));
		addSizeButton(layout, "12", new EditImageSizeTwelveListener(this, dialog));
		addSizeButton(layout, "16", new EditImageSizeSixteenListener(this, dialog));
		dialog.setContentView(layout);
		dialog.show();
	}

	private void addSizeButton(LinearLayout layout, String text, android.view.View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	class ExitRunnable implements Runnable {
		public void run() {
			finish();
		}
	}
}
