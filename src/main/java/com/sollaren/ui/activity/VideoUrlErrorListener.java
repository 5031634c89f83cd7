package com.sollaren.ui.activity;

import com.sollaren.util.DebugLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Class that handles error responses when requesting a video stream URL. */
class VideoUrlErrorListener implements Response.ErrorListener {
	/**
	 * Held but not read by this listener.
	 */
	final MarketingActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	VideoUrlErrorListener(MarketingActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Errors are only logged; the activity is left unchanged.
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void onErrorResponse(VolleyError error) {			
		DebugLog.log("Error getting video URL: " + error.toString());
	}
}
