/*
 * Broadcasts a FIELD_VALUE_UPDATE intent through Broadcasts. The intent carries the configured
 * emp_num_field as the field number and the stored value as the field's new value.
 */
package com.sollaren.ui.activity;

import android.content.Intent;

import com.sollaren.mcomet.Broadcasts;

class FieldValueUpdateRunnable implements Runnable {
	final SteActivity activity;
	final String value;

	FieldValueUpdateRunnable(SteActivity a, String str) {
		activity = a;
		value = str;
	}

	@Override
	public void run() {
		Intent intent = new Intent("com.sollaren.mcomet.TaskActivity.FIELD_VALUE_UPDATE");
		intent.putExtra("fieldNumber", activity.settings.getInt("emp_num_field"));
		intent.putExtra("fieldValue", value);
		Broadcasts.sendBroadcast(activity, intent);
	}
}
