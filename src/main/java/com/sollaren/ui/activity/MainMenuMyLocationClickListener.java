/*
 * Main menu button handler that opens the my-location screen by starting MyLocationActivity with
 * the menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuMyLocationClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuMyLocationClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent myLocationIntent = new Intent(activity, MyLocationActivity.class);
        activity.startActivity(myLocationIntent);
    }
}
