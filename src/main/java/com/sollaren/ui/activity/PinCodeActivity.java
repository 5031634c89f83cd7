package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollaren.data.PinCodeStore;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.filtering.CharFilterKeyListener;

/**
 * PIN prompt for a protected screen (extra "pinCodeID": "SETUP" or "SUPERVISOR"): the right PIN
 * opens the target screen. With the extra "setPinCode" the screen stores the PIN typed instead;
 * an empty one removes it.
 */
public class PinCodeActivity extends Activity implements View.OnClickListener {

	private EditText pinField;
	private String pinCodeId;
	private boolean setPinCode;

	/**
	 * Opens target at once when no PIN is stored under pinCodeId, else asks for it first.
	 */
	public static void launchWithPinCode(Activity caller, String pinCodeId, boolean setPinCode, Intent target) {
		String pin = PinCodeStore.getInstance().getPin(pinCodeId);
		// The target opens directly only outside set mode. In set mode the prompt always shows, so
		// a first PIN can be entered.
		if (!setPinCode && (pin == null || pin.length() == 0)) {
			caller.startActivity(target);
			return;
		}
		Intent intent = new Intent(caller, PinCodeActivity.class);
		intent.putExtra("pinCodeID", pinCodeId);
		intent.putExtra("setPinCode", setPinCode);
		// The target intent travels as a parcelable extra and is read back on a correct PIN.
		intent.putExtra("target", target);
		caller.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_code_activity);
		pinCodeId = getIntent().getStringExtra("pinCodeID");
		setPinCode = getIntent().getBooleanExtra("setPinCode", false);

		pinField = (EditText) findViewById(R.id.pin_code);
		pinField.setKeyListener(new CharFilterKeyListener((byte) 2));
		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String typed = pinField.getText().toString().trim();
		PinCodeStore store = PinCodeStore.getInstance();
		// In set mode the trimmed input is stored without comparison, and an empty input removes
		// the PIN.
		if (setPinCode) {
			if (typed.length() > 0)
				store.addPin(pinCodeId, typed);
			else
				store.removePin(pinCodeId);
			setResult(RESULT_OK);
			finish();
		} else if (typed.equals(store.getPin(pinCodeId))) {
			Intent target = getIntent().getParcelableExtra("target");
			// A correct PIN without a target still finishes with RESULT_OK.
			if (target != null)
				startActivity(target);
			setResult(RESULT_OK);
			finish();
		} else {
			// A wrong PIN clears the field and keeps the prompt open for another try.
			pinField.setText("");
			Dialogs.showMessage(this, R.string.incorrect_pin);
		}
	}
}
