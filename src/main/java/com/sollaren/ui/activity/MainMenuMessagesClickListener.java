/*
 * Main menu button handler that opens the message list by starting MessageListActivity with the
 * menu activity as context.
 */
package com.sollaren.ui.activity;

import android.content.Intent;
import android.view.View;

class MainMenuMessagesClickListener implements View.OnClickListener {
    final MainMenuActivity activity;

    MainMenuMessagesClickListener(MainMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent messageIntent = new Intent(activity, MessageListActivity.class);
        activity.startActivity(messageIntent);
    }
}
