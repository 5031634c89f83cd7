/*
 * Lists worker statuses from the WorkerStatusStore singleton through a WorkerStatusAdapter.
 * Tapping a status puts its id in Settings.selectedStatusId. If MainApp.startFormTask returns
 * false, the id is also saved as the current status, the status timer is scheduled and a task
 * record is sent. The screen then closes either way, and it redirects to MainMenuActivity if first
 * setup is not done.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sollaren.data.ServiceRequest;
import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

import java.util.Vector;

/**
 * Shows the list of worker statuses; picking one stores it as the current worker status.
 */
public class WorkerStatusActivity extends BaseListActivity {
	private WorkerStatusStore workerManager;

	private long clickedId;

	public WorkerStatusActivity() {
		super(R.layout.list_activity, R.string.worker_status);
	}

	private void loadWorkers() {
		Context ctx = getApplicationContext();
		Vector v = workerManager.statuses;
		// The adapter is built over the store's statuses Vector, so the list shows whatever that
		// Vector holds when it is drawn.
		WorkerStatusAdapter adapter = new WorkerStatusAdapter(this, ctx, 0, v);
		setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", WorkerStatusActivity.class);
			startActivity(intent);
			finish();
		}

		workerManager = WorkerStatusStore.getInstance();
		loadWorkers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** Handle the selection of a worker status */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		clickedId = id;
		// The adapter's items must be ServiceRequest objects, or this cast throws.
		ServiceRequest sr = (ServiceRequest) ((WorkerStatusAdapter) l.getAdapter()).getItem(position);
		// The chosen status id is kept in Settings.selectedStatusId before any task form is opened.
		Settings.selectedStatusId = sr.id;
		// A false result means no form was started. The status is then stored under
		// "current_worker_status", the timer is rescheduled, and a type-12 record is sent. A send
		// failure is only printed, so finish() below still runs.
		if (!MainApp.getInstance().startFormTask(this, true)) {
			settings.setLong("current_worker_status", Settings.selectedStatusId);
			WorkerStatusStore.scheduleStatusTimer();
			try {
				TaskActivity.sendTaskRecord(null, 12, new StringBuffer(""), false, "", true, false, false, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
