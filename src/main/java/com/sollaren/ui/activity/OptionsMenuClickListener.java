/*
 * Opens the activity's options menu from a click.
 */
package com.sollaren.ui.activity;

import android.view.View;

class OptionsMenuClickListener implements View.OnClickListener {
    final BaseListActivity activity;

    OptionsMenuClickListener(BaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Lower the target SDK for a moment so the legacy options menu opens
        int currentTargetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        activity.getApplicationInfo().targetSdkVersion =
                android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
        // The finally block restores the saved target SDK value even if opening the menu throws,
        // because the change is made directly on the activity's ApplicationInfo.
        try {
            activity.openOptionsMenu();
        } finally {
            activity.getApplicationInfo().targetSdkVersion = currentTargetSdkVersion;
        }
    }
}
