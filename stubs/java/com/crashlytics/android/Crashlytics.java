// Stand-in for Crashlytics: the kit MainApp hands to Fabric.with, built by Crashlytics.Builder
// with core(CrashlyticsCore). It holds the core; nothing is reported anywhere. The static
// setUserIdentifier(String) sets the user identifier on the Crashlytics kit that Fabric started
// (ignored when none was started).
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            Log.w("Crashlytics", "not started; user identifier dropped");
            return;
        }
        crashlytics.core.setUserIdentifier(identifier);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
