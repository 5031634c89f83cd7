/*
 * Screen after a marketing signup whose buttons open videos, locked to portrait. Each video button
 * reads a URL from a MainApp getter and opens it with a VIEW intent carrying "force_fullscreen",
 * doing nothing when the getter returns null. Back returns to MarketingActivity, and the log-in
 * button opens setup as a marketing first-time run.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;

public class MarketingVideoActivity extends BaseActivity {

    public MarketingVideoActivity() {
        super(R.layout.marketing_video_activity, R.string.success);
    }

    /**
     * Finishes this screen before opening setup so Back from setup does not come back here.
     */
    public void logInVideoButton(View view) {
        Intent setupIntent = new Intent(this, SetupActivity.class);
        setupIntent.putExtra("marketing_setup", true);
        setupIntent.putExtra("first_time", true);
        this.finish();
        this.startActivity(setupIntent);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Returns true for every key, so keys other than Back get no default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent(this, MarketingActivity.class);
            this.finish();
            this.startActivity(backIntent);
        }

        return true;
    }

    public void videoAnalyzeButton(View view) {
        // A null URL means no link is known, and the tap is ignored.
        String videoUrl = MainApp.getDisplayName();
        if(videoUrl != null) {
            this.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(videoUrl))).putExtra("force_fullscreen", true));
        }

    }

    public void videoConvertButton(View view) {
        // Same flow as the analyze button, with the URL from MainApp.getAccountNumber.
        String videoUrl = MainApp.getAccountNumber();
        if(videoUrl != null) {
            this.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(videoUrl))).putExtra("force_fullscreen", true));
        }

    }

    public void videoDistributeButton(View view) {
        // Same flow again, with the URL from MainApp.getUserNumber.
        String videoUrl = MainApp.getUserNumber();
        if(videoUrl != null) {
            this.startActivity((new Intent("android.intent.action.VIEW", Uri.parse(videoUrl))).putExtra("force_fullscreen", true));
        }

    }
}
