/*
 * An immutable string entry for PropertyStore. getString reads its package-visible value field
 * instead of calling getValue.
 */
package com.samsung.image.cache;

public class StringProperty extends PropertyEntry {
    final PropertyStore owner;
    String value;

    public StringProperty(PropertyStore owner, String key, String value) {
        super(owner);
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
