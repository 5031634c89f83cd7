/*
 * Main menu button handler that opens the timekeeping screen by starting TimekeepingActivity with
 * the menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuTimekeepingClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuTimekeepingClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent timekeepingIntent = new Intent(activity, TimekeepingActivity.class);
        activity.startActivity(timekeepingIntent);
    }
}
