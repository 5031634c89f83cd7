/*
 * Tracks a gesture sequence in the activity's mode counter.
 */
package com.sollaren.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollaren.util.DebugLog;

// A right swipe, then a left swipe, then a double tap opens the debug screen
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final BaseListActivity activity;

    SwipeGestureListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap at mode 2 or above opens the debug screen, and every double tap resets mode
        // to 0.
        if (((BaseListActivity) activity).mode >= 2) {
            DebugLog.getInstance().openDebugActivity(activity);
            ((BaseListActivity) activity).mode = 0;
        }
        ((BaseListActivity) activity).mode = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Mode 0 moves to 1 on a rightward fling with vertical speed under 500, and mode 1 moves
        // to 2 on a leftward one; any other fling resets to 0. For example, velocityX 800 with
        // velocityY 200 at mode 0 gives mode 1.
        if ((((BaseListActivity) activity).mode == 0) && (Math.abs(velocityY) < 500.0F) && (velocityX > 0.0F)) {
            ((BaseListActivity) activity).mode += 1;
        } else if ((((BaseListActivity) activity).mode == 1)
                && (Math.abs(velocityY) < 500.0F) && (velocityX < 0.0F)) {
            ((BaseListActivity) activity).mode += 1;
        } else {
            ((BaseListActivity) activity).mode = 0;
        }
        return false;
    }
}
