/*
 * Handles the dialog button on the setup screen. When status flag 32 is clear it opens
 * MarketingActivity and writes 0 to the "marketing_tour" setting. When the flag is set it
 * broadcasts the terminate action. Either way the setup activity finishes. Only this button writes
 * that setting; the cancel path does not.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.sollaren.mcomet.Broadcasts;

class MarketingOkListener implements DialogInterface.OnClickListener {
    final SetupActivity activity;

    MarketingOkListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!this.activity.settings.isStatusSet(32)) {
            Intent intent = new Intent(this.activity, MarketingActivity.class);

            this.activity.startActivity(intent);
            this.activity.settings.setInt("marketing_tour", 0);
            this.activity.finish();
        }
        else {
            Broadcasts.sendAction(this.activity, "com.sollaren.mcomet.TERMINATE");
            this.activity.finish();
        }
    }
}
