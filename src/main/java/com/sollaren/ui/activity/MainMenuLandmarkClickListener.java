/*
 * Main menu button handler that opens the landmark screen by starting LandmarkActivity with the
 * menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuLandmarkClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuLandmarkClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent landmarkActivityIntent = new Intent(activity, LandmarkActivity.class);
        activity.startActivity(landmarkActivityIntent);
    }
}
