/*
 * The base of every PropertyStore entry. It holds the owning store and a key that subclass
 * constructors assign after calling super.
 */
package com.samsung.image.cache;

public abstract class PropertyEntry {
    final PropertyStore owner;
    protected String key;

    public PropertyEntry(PropertyStore materialsStore) {
        this.owner = materialsStore;
        this.key = null;
    }

    public String getKey() {
        return this.key;
    }
}
