/*
 * Long-click handler that opens the debug screen through the DebugLog singleton. It reports the
 * long click as not consumed.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.util.DebugLog;

/**
 * Open the debug menu
 */
class AboutLongClickListener implements View.OnLongClickListener {
	final AboutActivity activity;

	AboutLongClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Returning false tells the framework the long press was not handled, so the view's normal
		// click handling can still follow.
		DebugLog.getInstance().openDebugActivity(activity);
		return false;
	}
}
