/*
 * Caps the landmark scroll container at half the display height minus 54 dp, converted to pixels.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.Dialogs;

class LandmarkResizeRunnable implements Runnable {
    final LandmarkActivity activity;

    LandmarkResizeRunnable(LandmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int maxHeight = activity.getWindowManager().getDefaultDisplay().getHeight() / 2
                - Dialogs.dpToPx(54);
        // This only shrinks the container; one already below the cap keeps its height.
        if (activity.scrollContainer.getHeight() > maxHeight)
            activity.scrollContainer.getLayoutParams().height = maxHeight;
    }
}
