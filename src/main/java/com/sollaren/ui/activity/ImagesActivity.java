/*
 * Shows the images in MainApp.pendingForms in a Gallery and labels the selected one with its
 * repeat number and custom field label. The selected image can be deleted through a confirmation
 * dialog that runs an ImageRemoveTask. Pressing Back returns RESULT_OK, with an imageDeleted extra
 * when imageDeleted is true.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.sollaren.data.StoreRecord;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;

import java.util.Vector;

public class ImagesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener
{
	/**
	 * The same Vector object as MainApp.pendingForms; gallery positions index straight into it.
	 */
	Vector images;
	Gallery gallery;
	boolean hasDeleteFlag;
	boolean imageDeleted = false;
	private TextView label;

	public ImagesActivity()
	{
		super(R.layout.images_activity, R.string.images);
	}

	/**
	 * The extra is added only when it is true, so callers can test whether it is present.
	 */
	final void finishWithResult()
	{
		Intent intent = new Intent();
		if (imageDeleted)
			intent.putExtra("imageDeleted", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Passes ArchivedFormsActivity as the class to return to.
		if (!MainApp.firstSetupCompleted)
		{
			Intent startIntent = new Intent(this, MainMenuActivity.class);
			startIntent.putExtra("class", ArchivedFormsActivity.class);
			startActivity(startIntent);
			finish();
			return;
		}

		Intent intent = getIntent();
		// Records only whether the deleteFile extra is present; its value is not read.
		hasDeleteFlag = intent.hasExtra("deleteFile");
		images = MainApp.pendingForms;
		label = (TextView)findViewById(R.id.label);
		gallery = (Gallery)findViewById(R.id.gallery);
		gallery.setAdapter(new ImageGalleryAdapter(this, this));
		gallery.setOnItemSelectedListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, 1, 0, R.string.delete);
		return true;
	}

	public void onItemSelected(AdapterView parent, View view, final int position, long id)
	{
		StoreRecord thumbRec = (StoreRecord)images.get(position);
		StringBuffer sb = new StringBuffer();
		// Only a non-negative parentId adds the repeat prefix, shown one-based: parentId 0 shows
		// as "<repeatable> 1".
		if (thumbRec.parentId > -1)
		{
			sb.append(String.format("%s %d ", getString(R.string.repeatable), thumbRec.parentId + 1));
		}
		// The record's type is used directly as an index into MainApp.customFields.
		String cfLbl = MainApp.customFields[thumbRec.type].getLabel();

		if (cfLbl != null)
		{
			// Trims the label and drops one trailing colon, so " Photo: " becomes "Photo". With a
			// null label the previous text stays on screen.
			StringBuffer tempSb = new StringBuffer(cfLbl.trim());
			if (tempSb.toString().endsWith(":"))
				tempSb.setLength(tempSb.length() - 1);
			String fLb = String.format("%s %s", getString(R.string.field), tempSb.toString());
			sb = sb.append(fLb);
			label.setText(sb.toString());
		}
	}

	public void onNothingSelected(AdapterView parent)
	{
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// Delete is hidden once no images remain.
		menu.findItem(1).setVisible(images.size() > 0);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with no key repeat goes through finishWithResult, so the caller always gets a
		// result.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finishWithResult();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// The position is -1 when nothing is selected, and then no dialog appears. Every menu item
		// leads to this same delete path.
		final int gi = gallery.getSelectedItemPosition();

		if (gi != -1)
		{
			Dialogs.showConfirmDialog(this, R.string.delete_image_title, R.string.delete_image1, R.string.yes, R.string.no, new ImageRemoveTask(this, gi), null);
		}
		return true;
	}
}
