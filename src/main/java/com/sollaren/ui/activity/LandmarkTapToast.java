/*
 * Deferred task that shows a long toast asking the user to tap the map, skipped if the activity is
 * already finishing.
 */
package com.sollaren.ui.activity;

import android.widget.Toast;

import com.sollaren.mcomet.R;

class LandmarkTapToast implements Runnable {
    final LandmarkActivity activity;

    LandmarkTapToast(LandmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing())
            Toast.makeText(activity, R.string.tap_map, Toast.LENGTH_LONG).show();
    }
}
