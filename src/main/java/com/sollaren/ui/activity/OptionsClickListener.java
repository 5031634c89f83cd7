/*
 * Opens OptionsActivity from SetupActivity with request code 1, so its result comes back to
 * SetupActivity's onActivityResult under that code.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class OptionsClickListener implements View.OnClickListener {
	final SetupActivity activity;

	OptionsClickListener(SetupActivity setupActivity) {
		activity = setupActivity;
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		intent = new Intent(activity, OptionsActivity.class);
		activity.startActivityForResult(intent, 1);
	}
}
