package com.sollaren.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Directions button of the main menu: opens the maps application's directions, as the order
 * screen's map button does, here without a destination.
 */
class DirectionsClickListener implements View.OnClickListener {
	final MainMenuActivity activity;

	DirectionsClickListener(MainMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Empty saddr and daddr leave both ends of the route to the user. ACTION_VIEW on this http
		// link is handled by whatever app claims it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&saddr=&daddr="));
		activity.startActivity(intent);
	}
}
