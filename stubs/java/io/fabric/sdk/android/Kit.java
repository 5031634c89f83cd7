// Stand-in for Fabric's Kit: a part (such as Crashlytics) that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
