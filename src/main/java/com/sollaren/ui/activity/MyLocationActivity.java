/*
 * Shows the user's location through a MapController bound to this layout's map and layer views,
 * after redirecting to the main menu when first setup is not done. Pausing calls
 * markUserInteracted and resuming calls onResumeMap, while back simply finishes.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

/**
 * Displays the user's location on a map.
 */
public class MyLocationActivity extends BaseActivity {
	private MapController mapController;

	public MyLocationActivity() {
		super(R.layout.my_location_activity, R.string.my_map);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", MyLocationActivity.class);
			startActivity(intent);
			finish();
		}

		mapController = new MapController(this, handler, R.id.myLocationMap, R.id.myLocationMapLayers,
				MapController.DEFAULT_ZOOM, false, false, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapController.markUserInteracted();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapController.onResumeMap();
	}
}
