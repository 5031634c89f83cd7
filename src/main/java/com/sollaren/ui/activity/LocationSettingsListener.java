/*
 * Dialog click handler that, for any button, opens the system location source settings screen from
 * SetupActivity using the platform's LOCATION_SOURCE_SETTINGS action.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	LocationSettingsListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		activity.startActivity(intent);
	}
}
