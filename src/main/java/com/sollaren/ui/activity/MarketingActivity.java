/*
 * Welcome screen that leads the user into setup through a log-in path, locked to portrait. The
 * log-in and sign-up labels and the sign-up button are hidden unless cmw option 8 is on. A Volley
 * GET fetches an XML file, sending the response to VideoLinkParser and errors to
 * VideoUrlErrorListener. D-pad centre or Enter acts like log-in. Back broadcasts the terminate
 * action on key down and finishes on key up.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.R;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class MarketingActivity extends BaseActivity {

    public MarketingActivity() {
        super(R.layout.marketing_activity, 0);
    }

    /**
     * Bound from the layout, so view may be null when called from key handling. It starts setup
     * flagged as marketing and first-time, and finishing here keeps this screen out of the back
     * stack.
     */
    public void logInButton(View view) {
        Intent setupIntent = new Intent(this, SetupActivity.class);
        setupIntent.putExtra("marketing_setup", true);
        setupIntent.putExtra("first_time", true);
        this.finish();
        this.startActivity(setupIntent);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(!settings.isCmwEnabled(8)) {
            TextView label = (TextView)this.findViewById(R.id.log_in_button_label);
            label.setVisibility(View.GONE);
            label = (TextView)this.findViewById(R.id.sign_up_button_label);
            label.setVisibility(View.GONE);
            label = (TextView)this.findViewById(R.id.sign_up_button);
            label.setVisibility(View.GONE);
        }

        // A new request queue is made on each onCreate, and the request runs asynchronously.
        Volley.newRequestQueue(this).add(new StringRequest("http://qaapplication.vendor.example/ota/videos/freemium.xml", new VideoLinkParser(this), new VideoUrlErrorListener(this)));
    }

    /**
     * Back starts tracking so onKeyUp sees isTracking, and broadcasts the TERMINATE action
     * MainMenuActivity listens for. Returns false for keys other than Back, centre and Enter so
     * they get default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode != KeyEvent.KEYCODE_BACK) {
            if(keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                result = false;
            } else {
                this.logInButton(null);
            }
        } else {
            event.startTracking();
            Broadcasts.sendAction(this, "com.sollaren.mcomet.TERMINATE");
        }
        return result;
    }

    /**
     * Consumes long presses of every key.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Finishes only when a tracked Back press is released without being cancelled; other keys are
     * left unhandled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            this.finish();
            result = true;
        }
        return result;
    }
}
