/*
 * Sends intent broadcasts; the overloads without a context use MainApp's application context, and
 * sendAction wraps a bare action string in an Intent with no extras.
 */
package com.sollaren.mcomet;

import android.content.Context;
import android.content.Intent;

public class Broadcasts {

    public static void sendAction(Context ctxt, String action) {
        sendBroadcast(ctxt, new Intent(action));
    }

    public static void sendBroadcast(Context ctxt, Intent intent) {
        ctxt.sendBroadcast(intent);
    }

    public static void sendBroadcast(Intent intent) {
        sendBroadcast(MainApp.getAppContext(), intent);
    }

    public static void sendAction(String action) {
        sendAction(MainApp.getAppContext(), action);
    }
}
