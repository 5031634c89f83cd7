package com.sollaren.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

/**
 * About screen: the application's name and version. A long press on the text opens the debug
 * screen.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		TextView text = (TextView) findViewById(R.id.about_text);
		// The version string resource is a format that takes the app version as its argument.
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version, MiscUtils.getAppVersion()));
		text.setOnLongClickListener(new AboutLongClickListener(this));
	}
}
