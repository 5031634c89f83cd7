/*
 * Gesture listener that moves the activity's shared mode counter through the gesture sequence and
 * opens the debug screen when it completes.
 */
package com.sollaren.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollaren.util.DebugLog;

// A right fling, a left fling and then a double tap open the debug screen.
class DoubleTapFlingListener extends GestureDetector.SimpleOnGestureListener {

    final BaseActivity activity;

    DoubleTapFlingListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Mode 2 means both flings arrived in order; every double tap resets the counter, whether
        // or not the screen opened.
        if(((BaseActivity)this.activity).mode >= 2) {
            DebugLog.getInstance().openDebugActivity(this.activity);
            ((BaseActivity)this.activity).mode = 0;
        }

        ((BaseActivity)this.activity).mode = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        // Only mostly horizontal flings, with vertical speed under 500, count; right then right
        // resets to 0 at the second fling.
        if(((BaseActivity)this.activity).mode == 0 && Math.abs(velocityY) < 500.0F && velocityX > 0.0F) {
            ++((BaseActivity)this.activity).mode;
        } else if(((BaseActivity)this.activity).mode == 1 && Math.abs(velocityY) < 500.0F && velocityX < 0.0F) {
            ++((BaseActivity)this.activity).mode;
        } else {
            ((BaseActivity)this.activity).mode = 0;
        }

        return false;
    }
}
