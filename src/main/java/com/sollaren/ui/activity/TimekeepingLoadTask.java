/*
 * Builds the timekeeping entries in the background, then on the main thread stores them on the
 * activity and attaches a new adapter to its list.
 */
package com.sollaren.ui.activity;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.Vector;

class TimekeepingLoadTask extends AsyncTask<Void, Void, Vector> {
    final TimekeepingActivity activity;
    
    TimekeepingLoadTask(final TimekeepingActivity activity) {
        this.activity = activity;
    }
    
    protected Vector loadEntries(final Void... array) {
        return this.activity.buildEntries();
    }
    
    protected void showEntries(final Vector entries) {
        final ListView listView = this.activity.getListView();
        // The entries must be stored before the adapter is set, because the adapter reads
        // activity.entries for every count and row.
        this.activity.entries = entries;
        listView.setAdapter(new TimekeepingAdapter(this.activity));
    }
    
    @Override
    protected Vector doInBackground(final Void... params) {
        return this.loadEntries(params);
    }
    
    @Override
    protected void onPostExecute(final Vector result) {
        this.showEntries(result);
    }
}
