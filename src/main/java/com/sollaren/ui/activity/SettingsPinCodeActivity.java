/*
 * Guards the platform Settings screen with the "SETUP" PIN from PinCodeStore. A matching entry
 * closes this screen, sends a local "my-event" broadcast with message 0, opens Settings and marks
 * data as restored. Back instead sends message 1 and opens the home screen.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollaren.data.PinCodeStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.filtering.CharFilterKeyListener;

public class SettingsPinCodeActivity  extends Activity implements View.OnClickListener {

	private EditText pinField;
	private Button okButton = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_code_activity);
				
		okButton = (Button) this.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		
		pinField = (EditText)findViewById(R.id.pin_code);
		pinField.setKeyListener(new CharFilterKeyListener((byte) 2));
	}

	@Override
	public void onClick(View r) {
		// Requires an exact string match. A wrong PIN shows a message and keeps the screen open
		// for another try.
		if(pinField.getText().toString().equals(PinCodeStore.getInstance().getPin("SETUP"))) {
			finish();
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			// NO_HISTORY keeps the Settings screen out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			// Message 0 signals a correct PIN, and message 1 is sent on Back.
			Intent menuIntent = new Intent("my-event");
			menuIntent.putExtra("message", 0);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(menuIntent);
			
			startActivity(intent);	
			MainApp.setDataRestored(true);
		} else {
			Dialogs.showMessage(this, R.string.incorrect_pin);
		}
	}
	
	// Back leaves to the home screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	finish();
	    	Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent menuIntent = new Intent("my-event");
			menuIntent.putExtra("message", 1);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(menuIntent);
			startActivity(intent);				
			return true;
	    }
	    // Every other key is reported as not handled.
	    return false;
	}
}
