/*
 * Main menu logout button handler that delegates to the app singleton's openFormOrArchive, passing
 * the menu activity and false.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.mcomet.MainApp;

class MainMenuLogOutClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuLogOutClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainApp.getInstance().openFormOrArchive(activity, false);
    }
}
