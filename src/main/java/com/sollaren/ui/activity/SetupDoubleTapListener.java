/*
 * Watches double taps on the setup screen for one sequence: top right, top left, bottom left,
 * bottom right. Progress is kept in the activity's launchCount. A tap in the expected quadrant
 * advances it, any other tap resets it to 0, and the fourth correct tap calls confirmExit and
 * resets it. Every tap returns false.
 */
package com.sollaren.ui.activity;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

class SetupDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final SetupActivity activity;

    SetupDoubleTapListener(SetupActivity setupActivity) {
        this.activity = setupActivity;
    }

    public boolean onDoubleTap(MotionEvent event) {
        // Quadrants: 1 top right, 2 top left, 3 bottom left, 4 bottom right
        int quadrant;

        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The screen is split at half its width and height and tested against raw screen
        // coordinates. Points exactly on a boundary count as right or top, so on a 1080x1920
        // display a tap at (540, 960) is quadrant 1.
        int horizontalBoundary = display.getWidth() / 2;
        int verticalBoundary = display.getHeight() / 2;
        double fingerX = (double) event.getRawX();
        double fingerY = (double) event.getRawY();

        if (fingerX >= ((double) horizontalBoundary)) {
            if (fingerY <= ((double) verticalBoundary)) {
                quadrant = 1;
            }
            else {
                quadrant = 4;
            }
        }
        else if (fingerY <= ((double) verticalBoundary)) {
            quadrant = 2;
        }
        else {
            quadrant = 3;
        }

        // Example: taps in quadrants 1, 2 and 2 leave launchCount at 0 after the third tap, so the
        // sequence must start again from quadrant 1.
        if (this.activity.launchCount == 0) {
            if (quadrant == 1) {
                this.activity.launchCount++;
                return false;
            }
        }
        else if (this.activity.launchCount == 1) {
            if (quadrant == 2) {
                this.activity.launchCount++;
                return false;
            }
        }
        else if (this.activity.launchCount == 2) {
            if (quadrant == 3) {
                this.activity.launchCount++;
                return false;
            }
        }
        else if (this.activity.launchCount == 3) {
            if (quadrant == 4) {
                SetupActivity.confirmExit(this.activity, true);
                this.activity.launchCount = 0;
                return false;
            }
        }

        // Reached by any tap outside the expected quadrant, and also whenever launchCount lies
        // outside 0..3.
        this.activity.launchCount = 0;

        return false;
    }
}
