// Stand-in for Fabric's Kit: a part (such as Crashlytics) that Fabric.with starts with the app's
// context.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    /** Called by Fabric.with once, with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }
}
