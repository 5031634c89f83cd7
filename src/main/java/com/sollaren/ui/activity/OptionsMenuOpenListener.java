/*
 * Click handler that opens the activity's options menu while the application's reported target SDK
 * is set to 10.
 */
package com.sollaren.ui.activity;

import android.view.View;

class OptionsMenuOpenListener implements View.OnClickListener {
    final BaseActivity activity;

    OptionsMenuOpenListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Temporarily lower the target SDK so the legacy options menu can be opened.
        int targetSdkVersion = this.activity.getApplicationInfo().targetSdkVersion;
        this.activity.getApplicationInfo().targetSdkVersion = 10;

        try {
            this.activity.openOptionsMenu();
        } finally {
            // The finally block restores the saved value even if opening the menu throws, so the
            // lowered value does not outlive this call.
            this.activity.getApplicationInfo().targetSdkVersion = targetSdkVersion;
        }

    }
}
