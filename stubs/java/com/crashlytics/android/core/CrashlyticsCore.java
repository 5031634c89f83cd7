// Stand-in for Crashlytics' CrashlyticsCore: the core kit, built by CrashlyticsCore.Builder with
// disabled(boolean). It logs the user identifier; nothing is reported anywhere.
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    /** Logs the id that crash reports would carry; a disabled core ignores it. */
    public void setUserIdentifier(String identifier) {
        if (disabled)
            return;
        Log.d("CrashlyticsCore", "user identifier " + identifier);
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
