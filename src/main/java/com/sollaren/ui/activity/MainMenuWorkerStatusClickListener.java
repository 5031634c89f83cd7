/*
 * Main menu button handler that opens the worker status screen by starting WorkerStatusActivity
 * with the menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuWorkerStatusClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuWorkerStatusClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent workerStatusIntent = new Intent(activity, WorkerStatusActivity.class);
        activity.startActivity(workerStatusIntent);
    }
}
