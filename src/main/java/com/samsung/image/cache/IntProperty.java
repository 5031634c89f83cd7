/*
 * An immutable int entry for PropertyStore. getInt reads its package-visible value field directly
 * instead of calling getValue.
 */
package com.samsung.image.cache;

public class IntProperty extends PropertyEntry {
    int value;
    final PropertyStore owner;

    public IntProperty(PropertyStore owner, String key, int value) {
        super(owner);
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
