/*
 * Main menu button handler that opens the history screen by starting HistoryActivity from the menu
 * activity.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuHistoryClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuHistoryClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent historyIntent = new Intent(activity, HistoryActivity.class);
        activity.startActivity(historyIntent);
    }
}
