/*
 * On any dialog button it sends the terminate broadcast. The activity passed at construction
 * finishes afterwards only when finishAfter was set to true.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.sollaren.mcomet.Broadcasts;

final class TerminateAppListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final boolean finishAfter;

    TerminateAppListener(Activity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    public void onClick(DialogInterface dialog, int which) {
        Broadcasts.sendAction(this.activity, "com.sollaren.mcomet.TERMINATE");
        if (this.finishAfter) {
            this.activity.finish();
        }
    }
}
