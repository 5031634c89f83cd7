/*
 * Main menu button handler that opens the order screen by starting OrderActivity with the menu
 * activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuOrderClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuOrderClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent orderIntent = new Intent(activity, OrderActivity.class);
        activity.startActivity(orderIntent);
    }
}
