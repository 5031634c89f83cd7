package com.sollaren.mcomet;

import java.lang.reflect.Field;

/**
 * Test application: MainApp as the manifest names it, with the stores' static database handle and
 * lazily made singletons cleared first, since Robolectric gives every test a fresh database while
 * static fields outlive the test. The services the app binds are created for real
 * (robolectric.bindRealServices).
 */
public class DataTestApp extends MainApp {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Override
    public void onCreate() {
        try {
            com.sollaren.data.DataStore.closeHelper();
            clear("com.sollaren.data.DataStore", "db");
            clear("com.sollaren.data.DataStore", "helper");
            for (String c : new String[] {"Settings2", "ConfirmationStore", "MessageStore", "LostFormDataStore", "SystemUserStore"}) {
                clear("com.sollaren.data." + c, "instance");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("robolectric.bindRealServices", "true");
        super.onCreate();
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field f = Class.forName(className).getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(null, null);
    }
}
