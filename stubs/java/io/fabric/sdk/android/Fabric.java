// Stand-in for Fabric: with(Context, Kit...) starts the given kits and keeps them; nothing is
// sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** Starts the kits once; later calls keep the first set. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
            for (Kit kit : kits) {
                Log.d("Fabric", "started " + kit.getClass().getSimpleName());
            }
        }
        return singleton;
    }

    /** The started kit of the given class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null)
            return null;
        for (Kit kit : singleton.kits)
            if (type.isInstance(kit))
                return type.cast(kit);
        return null;
    }
}
