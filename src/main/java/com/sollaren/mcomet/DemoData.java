/*
 * Supplies canned server replies, chosen by the leading tag of the outgoing message, and a fixed
 * position for demo mode. Here isDemoMode returns false, so getDemoStream returns null.
 */
package com.sollaren.mcomet;

import android.content.res.AssetManager;

import com.sollaren.data.MessageStore;
import com.sollaren.data.OrderStore;
import com.sollaren.position.PositionFix;
import com.sollaren.util.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DemoData {

    private static String demoMessageCount = "0";
    private static String demoOrderCount = "0";

    /**
     * Returns null outside demo mode and for "<stat>" messages; otherwise returns a stream that
     * the caller reads and closes.
     */
    public static InputStream getDemoStream(String msg) throws IOException {

        if (!isDemoMode()) {
            return null;
        }

        if (msg.startsWith("<stat>"))
            return null;

        AssetManager assets = MainApp.getAppContext().getAssets();

        InputStream is = null;
        // Order and message requests get the sample assets only while their store is empty, so
        // repeated polls return an empty reply instead of adding the same data again.
        if (msg.startsWith("<stp>"))
            is = assets.open("DummyOEDData.xml");
        else if (msg.startsWith("<ord>"))
            if (OrderStore.getInstance().getCount() == 0)
                is = assets.open("DummyOrderData.xml");
            else
                is = new ByteArrayInputStream("<ord/>".getBytes());
        else if (msg.startsWith("<srm>"))
            if (MessageStore.getInstance().count() == 0)
                is = assets.open("DummyMessageData.xml");
            else
                is = new ByteArrayInputStream("<srm><c>0</c></srm>".getBytes());
        else if (msg.startsWith("<pos>"))
            is = new ByteArrayInputStream("<res>0</res>".getBytes());
        else
            is = new ByteArrayInputStream("<res>ok</res>".getBytes());

        return is;
    }

    /**
     * Overwrites the given fix with a fixed location, six satellites, fixed status fields and the
     * current time.
     */
    public static void fillDemoPosition(PositionFix fix) {
        fix.time = MiscUtils.getUnixTime();
        fix.latitude = "38.8976194";
        fix.longitude = "-77.0366056";
        fix.satellites = 6;
        fix.status = 'G';
        fix.fixType = 4;
        fix.mode = 8;
    }

    public static boolean isDemoMode() {
        return false;
    }
}
