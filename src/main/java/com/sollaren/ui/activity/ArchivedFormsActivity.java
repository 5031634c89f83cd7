package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sollaren.mcomet.R;

/**
 * Forms home shown while saved forms exist: opens a new form or the saved forms. Back asks
 * whether to leave the app; a new setup closes it unless the app runs as a forms app.
 */
public class ArchivedFormsActivity extends BaseActivity {
	private final ArchivedFormsReceiver receiver = new ArchivedFormsReceiver(this);

	public ArchivedFormsActivity() {
		super(R.layout.archived_forms_activity, R.string.form_selection);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.button_new_form).setOnClickListener(new ArchivedFormsOpenClickListener(this));
		findViewById(R.id.button_saved_forms).setOnClickListener(new ArchivedFormsRefreshClickListener(this));
		// The receiver stays registered until onDestroy, so a new setup reaches this screen even
		// while it is in the background.
		registerReceiver(receiver, new IntentFilter("com.sollaren.mcomet.SetupUpdater.NEW_SETUP"));
	}

	@Override
	public void onBackPressed() {
		// This dialog is built here rather than through Dialogs, so dismissAll does not close it.
		new AlertDialog.Builder(this).setMessage(R.string.really_exit)
				.setPositiveButton(R.string.yes, new ArchivedFormsExitListener(this))
				.setNegativeButton(R.string.no, new ArchivedFormsDismissListener(this))
				.show();
	}

	// The saved forms list reports that no saved form is left.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, RESULT_OK included, keeps this screen open.
		if (resultCode == RESULT_FIRST_USER) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, for
			// example when onCreate stopped before registering it.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
}
