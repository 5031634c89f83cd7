/*
 * Stand-in for the S Pen SDK's SAMM object (vendor SDK, not served by any registry; shrunk name
 * com.samsung.a.a.a_2): an object of the canvas with string properties.
 */
package com.samsung.input.events;

import java.util.HashMap;

public class TouchEvent {

    private final HashMap<String, String> properties = new HashMap<String, String>();

    /**
     * Returns the property stored under key, or def when there is none.
     */
    public String c(String key, String def) {
        String value = properties.get(key);
        return value != null ? value : def;
    }

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }
}
