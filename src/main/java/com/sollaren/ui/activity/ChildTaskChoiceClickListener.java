/*
 * Dialog handler for the child task choice list: item 0 saves and closes, and item 1 commits and
 * finishes.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class ChildTaskChoiceClickListener implements DialogInterface.OnClickListener {
    final ChildTaskActivity activity;

    ChildTaskChoiceClickListener(ChildTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other index falls through and does nothing.
        switch (which) {
            case 0:
                activity.saveAndClose();
                break;
            case 1:
                activity.commitAndFinish(true);
                break;
        }
    }
}
