/*
 * Main menu button handler that opens the tracking status screen by starting
 * TrackingStatusActivity with the menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuTrackingClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuTrackingClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent trackingStatusIntent = new Intent(activity, TrackingStatusActivity.class);
        activity.startActivity(trackingStatusIntent);
    }
}
