/*
 * Main menu button handler that opens SteActivity behind a PIN prompt, handing the intent to
 * PinCodeActivity with key SUPERVISOR and false.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuSupervisorClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuSupervisorClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SteActivity.class);
        PinCodeActivity.launchWithPinCode(activity, "SUPERVISOR",
                false, intent);
    }
}
