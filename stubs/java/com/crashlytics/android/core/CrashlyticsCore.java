// Stand-in for Crashlytics' CrashlyticsCore: the core kit, built by CrashlyticsCore.Builder with
// disabled(boolean). It keeps the user identifier and logs it; nothing is reported anywhere.
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;
    private String userIdentifier;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** Keeps the id that crash reports would carry; a disabled core ignores it. */
    public void setUserIdentifier(String identifier) {
        if (disabled)
            return;
        userIdentifier = identifier;
        Log.d("CrashlyticsCore", "user identifier " + identifier);
    }

    public String getUserIdentifier() {
        return userIdentifier;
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
