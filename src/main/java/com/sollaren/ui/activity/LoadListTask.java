/*
 * Builds the SteActivity's row entries on a background thread by passing the first Boolean
 * argument to buildEntries, then shows them on the UI thread.
 */
package com.sollaren.ui.activity;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.Vector;

class LoadListTask extends AsyncTask<Boolean, Integer, Vector<SteEntry>> {
	final SteActivity activity;

	LoadListTask(SteActivity a) {
		activity = a;
	}

	@Override
	protected Vector<SteEntry> doInBackground(Boolean... params) {
		// params[0] must be supplied, because execute with no arguments throws here.
		return activity.buildEntries(params[0]);
	}

	@Override
	protected void onPostExecute(Vector<SteEntry> entries) {
		showEntries(entries);
	}

	protected void showEntries(Vector<SteEntry> entries) {
		// entries available to process?
		ListView listView = activity.getListView();
		EntryAdapter adapter = (EntryAdapter) listView.getAdapter();
		// A null result with an adapter already set keeps the current rows and only notifies.
		// Otherwise, non-null entries replace rows and a new adapter is installed.
		if (adapter != null && entries == null) {
			activity.notifyListChanged();
		}
		else {
			if (entries != null) {
				activity.rows = entries;
			}
			listView.setAdapter(new EntryAdapter(activity));
		}
	}
}
