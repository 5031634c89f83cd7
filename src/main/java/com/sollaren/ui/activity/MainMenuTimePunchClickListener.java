/*
 * Main menu button handler that opens the time punch screen by starting TimePunchActivity with the
 * menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuTimePunchClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuTimePunchClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent timePunchIntent = new Intent(activity, TimePunchActivity.class);
        activity.startActivity(timePunchIntent);
    }
}
