/*
 * Main menu button handler that opens setup behind a PIN prompt: it builds the SetupActivity
 * intent and passes it to PinCodeActivity with key SETUP and false.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuSetupClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuSetupClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SetupActivity.class);
        PinCodeActivity.launchWithPinCode(activity, "SETUP", false, intent);
    }
}
