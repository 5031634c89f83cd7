/*
 * Dialog button listener that, when built with startVideo true, replaces the activity with
 * MarketingVideoActivity; otherwise the click runs no code.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ConditionalVideoStartListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final boolean startVideo;

    ConditionalVideoStartListener(BaseActivity activity, boolean startVideo) {
        this.activity = activity;
        this.startVideo = startVideo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if(this.startVideo) {
            Intent intent = new Intent(this.activity, MarketingVideoActivity.class);
            // The activity is finished before the start call, so pressing back on the video screen
            // does not return to it.
            this.activity.finish();
            this.activity.startActivity(intent);
        }

    }
}
