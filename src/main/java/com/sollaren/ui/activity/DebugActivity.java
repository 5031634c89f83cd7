/*
 * Debug screen that shows the server URL and the current log report, with two buttons routed
 * through one click handler. The server button leads to a numeric PIN dialog. showDebugOptions and
 * showUrlInputDialog build a list of URL options and a URL field prefilled with the current URL,
 * and their listeners are handed this activity. The save button appends the report to the log file
 * in the background. refreshUrl rereads both texts from the UrlStore and DebugLog singletons, so
 * it can be called again after the URL changes.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.R;
import com.sollaren.util.AppendLogTask;
import com.sollaren.util.DebugLog;

/**
 * Debug screen, opened by the hidden gestures: shows the server URL and the log. Switching the
 * server needs the debug PIN; the log can be saved to the log file.
 */
public class DebugActivity extends Activity implements View.OnClickListener {

	private TextView urlText;
	private TextView logText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);
		urlText = (TextView) findViewById(R.id.debug_url);
		logText = (TextView) findViewById(R.id.debug_log);
		// Both buttons share this activity as their listener, so onClick tells them apart by id,
		// and any id other than debug_server takes the save branch.
		findViewById(R.id.debug_server).setOnClickListener(this);
		findViewById(R.id.debug_save).setOnClickListener(this);
		refreshUrl();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.debug_server) {
			showPinDialog();
		} else {
			String report = DebugLog.getInstance().buildReport(false);
			// The report is built here on the main thread, and only the file append runs in
			// AppendLogTask; the toast below is shown at once, without waiting for the task.
			new AppendLogTask(DebugLog.getInstance()).execute(new String[] { report });
			Toast.makeText(this, getString(R.string.log_saved, DebugLog.getInstance().getLogDirectory().getPath()),
					Toast.LENGTH_LONG).show();
		}
	}

	void showPinDialog() {
		EditText pin = new EditText(this);
		// The number class with the password variation gives a digit keypad and masks what is
		// typed.
		pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.enter_pin).setView(pin)
				.setPositiveButton(R.string.ok, new DebugPinClickListener(this, pin))
				.setNegativeButton(R.string.cancel, new DebugNoOpClickListener(this)).show();
	}

	void showDebugOptions() {
		new AlertDialog.Builder(this).setTitle(R.string.server_url)
				.setItems(R.array.debug_url_options, new DebugOptionClickListener(this)).show();
	}

	void showUrlInputDialog() {
		EditText url = new EditText(this);
		url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		url.setText(UrlStore.getInstance().getUrl());
		new AlertDialog.Builder(this).setTitle(R.string.custom_url).setView(url)
				.setPositiveButton(R.string.save, new DebugSaveClickListener(this, url))
				.setNegativeButton(R.string.cancel, new DebugNoOpClickListener(this)).show();
	}

	/** Shows the URL now in use, and the log as it stands. */
	void refreshUrl() {
		urlText.setText(UrlStore.getInstance().getUrl());
		logText.setText(DebugLog.getInstance().buildReport(false));
	}
}
