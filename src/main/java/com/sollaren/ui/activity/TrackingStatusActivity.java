package com.sollaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

public class TrackingStatusActivity extends BaseActivity {
	
	/** Handler for update button clicks */
	View.OnClickListener updateClickListener = new TrackingStatusClickListener(this);
	
	/** the text box where the current location information will be displayed */
	public TextView statusView;

	boolean destroyed = false;
	
	/** Initialize the activity */
	public TrackingStatusActivity() {
		super(R.layout.tracking_status_activity, R.string.tracking_status);
	}

	/** update the display to the tracker's current status text */
	final void refreshStatus() {
		// This shows the tracker's status text and repaints the view.
		statusView.setText(MainApp.getPositionManagerService().getUploader().getStatusText());
		statusView.invalidate();
	}

	/** When the activity starts */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Until first setup is done, the main menu is opened with this class as an extra, and this
		// screen closes.
		if(!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", TrackingStatusActivity.class);
			startActivity(intent);
			finish();
		}

		statusView = (TextView) findViewById(R.id.content);

		Button update = (Button) findViewById(R.id.update);
		update.setOnClickListener(updateClickListener);
		// The first status refresh is scheduled one second after creation.
		handler.postDelayed(new TrackingStatusRefreshRunnable(this), 1 * 1000);
	}

	/** on exit */
	@Override
	public void onDestroy() {
		// This flag is set when the activity is destroyed and is left for the scheduled refresh
		// runnable to read.
		destroyed = true;
		super.onDestroy();
	}
}
