/*
 * Dialog button handler for MainMenuActivity whose body is empty, so pressing it changes no menu
 * state.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class MainMenuNoOpListener implements DialogInterface.OnClickListener {
    final MainMenuActivity activity;

    MainMenuNoOpListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
