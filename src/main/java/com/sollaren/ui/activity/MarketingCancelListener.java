/*
 * Handles cancellation of the setup dialog. When status flag 32 is clear it opens
 * MarketingActivity. When the flag is set it broadcasts the terminate action. Both paths then
 * finish the setup activity.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.sollaren.mcomet.Broadcasts;

class MarketingCancelListener implements DialogInterface.OnCancelListener {
    final SetupActivity activity;

    MarketingCancelListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    public void onCancel(DialogInterface dialog) {
        if (!this.activity.settings.isStatusSet(32)) {
            Intent intent = new Intent(this.activity, MarketingActivity.class);

            this.activity.startActivity(intent);
            this.activity.finish();
        }
        else {
            Broadcasts.sendAction(this.activity, "com.sollaren.mcomet.TERMINATE");
            this.activity.finish();
        }
    }
}
