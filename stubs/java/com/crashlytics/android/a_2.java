// Stand-in for Crashlytics' static helper under its shrunk name a_2: a(String) sets the user
// identifier on the Crashlytics kit that Fabric started (ignored when none was started).
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public final class a_2 {
    public static void a(String identifier) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            Log.w("Crashlytics", "not started; user identifier dropped");
            return;
        }
        crashlytics.core.setUserIdentifier(identifier);
    }
}
