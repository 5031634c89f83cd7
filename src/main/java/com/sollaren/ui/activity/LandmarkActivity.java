/*
 * Form for recording a landmark, made of name, latitude and longitude fields next to a map managed
 * by MapController. The form definition is the screen with id -3 from FormScreenStore, or a new
 * three-field screen built in memory if none exists. Done checks that the location fields are
 * filled, validates required fields, stamps the record and sends it as task record type 11 with
 * its field string and HTML. It then sends the binary data keyed by sortOrder. Cancel just
 * finishes.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.MiscUtils;

public class LandmarkActivity extends BaseFieldsActivity implements View.OnClickListener
{
	private MapController mapController;
	ScrollView scrollContainer;

	public LandmarkActivity()
	{
		super(R.layout.landmark_activity);
	}

	/**
	 * Posts the resize 500 ms later; this runs on create and after every configuration change.
	 */
	private void scheduleResize()
	{
		handler.postDelayed(new LandmarkResizeRunnable(this), 500);
	}

	public void onClick(View source)
	{
		// The tags are set in onCreate: 0 for Done and 1 for Cancel.
		int id = ((Integer)source.getTag()).intValue();

		if (id == 1)
		{
			finish();
		}
		else
		{
			try
			{
				// Empty latitude or longitude text shows an error and stops before any validation
				// or sending.
				if (fields[1].getText().length() == 0 || fields[2].getText().length() == 0)
				{
					Dialogs.showError(this, R.string.no_location);
					return;
				}
				// Uses the low 10 bits of requiredFields. A new screen has 7 (binary 111), which
				// makes all three fields required.
				int mask = fieldSetRec.requiredFields & 0x3ff;
				validateRequiredFields(mask, -1);
				fieldSetRec.displayOrder = MiscUtils.getUnixTime();
				// layoutOrder is the number of seconds the form was open: opened at 1000 and done
				// at 1090 gives 90.
				fieldSetRec.layoutOrder = fieldSetRec.displayOrder - fieldSetRec.sortOrder;
				StringBuffer fieldsStr = buildFieldsString();
				TaskActivity.sendTaskRecord(fieldSetRec, 11, fieldsStr, false, null, false, false, false, buildFormHtml(), null);
				// sortOrder was set in onCreate, so the binary data and the record share that key.
				sendBinaryData(fieldSetRec.sortOrder, false);
				finish();
			}
			catch (Exception e)
			{
				String error = MiscUtils.getErrorMessage(e);
				// Exceptions whose message contains "no error" are ignored silently; any other is
				// shown to the user.
				if (!error.contains("no error"))
					Dialogs.showException(this, e);
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		scheduleResize();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (!MainApp.firstSetupCompleted)
		{
			Intent startIntent = new Intent(this, MainMenuActivity.class);
			startIntent.putExtra("class", LandmarkActivity.class);
			startActivity(startIntent);
			finish();
			return;
		}
		setTitle(R.string.landmarks);
		fieldSetRec = FormScreenStore.getInstance().findById(-3);
		// newRec decides below whether the coordinate fields are hidden or made read-only.
		boolean newRec = (fieldSetRec == null);
		if (fieldSetRec == null)
		{
			fieldSetRec = new FormScreen();
			fieldSetRec.taskId = -3;
			fieldSetRec.headerFields.add("Name");
			fieldSetRec.headerFields.add("Latitude");
			fieldSetRec.headerFields.add("Longitude");
			fieldSetRec.requiredFields = 7;
		}
		fieldSetRec.sortOrder = MiscUtils.getUnixTime();
		// Keeps only the low 40 bits of constraints and constraints2, and also clears bits 4 to 11
		// of constraints. The single field width passed is 30.
		initFields(fieldSetRec.headerFields, null, fieldSetRec.constraints & 0xFFFFFFF00FL, fieldSetRec.constraints2 & 0xFFFFFFFFFFL, new int[] { 30 }, fieldSetRec.requiredFields & 0x3ff);
		if (newRec)
		{
			// A new screen hides latitude and longitude; an existing one shows them but makes them
			// non-focusable so they can't be typed into.
			fields[1].setVisibility(View.GONE);
			fields[2].setVisibility(View.GONE);
		}
		else
		{
			((EditText)fields[1].getField()).setFocusable(false);
			((EditText)fields[2].getField()).setFocusable(false);
		}

		scrollContainer = (ScrollView)findViewById(R.id.scroll_container);

		scheduleResize();
		buttonOne.setText(R.string.done);
		buttonTwo.setText(R.string.cancel);
		buttonOne.setTag(Integer.valueOf(0));
		buttonTwo.setTag(Integer.valueOf(1));
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);

		mapController = new MapController(this, handler, R.id.landmarkMap, R.id.landmarkMapLayers, MapController.DEFAULT_ZOOM, true, false, new LandmarkMapCallback(this));
		// Shows the tap toast 2000 ms after creation.
		handler.postDelayed(new LandmarkTapToast(this), 2000);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapController.markUserInteracted();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapController.onResumeMap();
	}
}
