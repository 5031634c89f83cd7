/*
 * Shows the add-employee help text as a short toast on the SteActivity, unless that activity is
 * already finishing.
 */
package com.sollaren.ui.activity;

import android.widget.Toast;

import com.sollaren.mcomet.R;

class AddEmployeeHelpRunnable implements Runnable {
	final SteActivity activity;

	AddEmployeeHelpRunnable(SteActivity steActivity) {
		activity = steActivity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			Toast.makeText(activity, R.string.add_employee_help, Toast.LENGTH_SHORT).show();
		}
	}
}
