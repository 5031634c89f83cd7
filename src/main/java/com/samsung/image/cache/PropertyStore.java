/*
 * Stores typed key/value entries in one lazily created linked list. A key is unique per entry
 * class, not across classes, so an int and a string may share a key. Each put method scans for an
 * entry of its own class with the same key, replaces it at that index, or else appends a new one.
 * Each get method returns the first entry of its class with that key, or the caller's default. The
 * list stays null until a put passes its argument checks, so getEntries may return null.
 */
package com.samsung.image.cache;

import java.util.Iterator;
import java.util.LinkedList;

public class PropertyStore {
    /**
     * Getters treat a null list the same as an empty one.
     */
    private LinkedList entries = null;

    public PropertyStore() {
    }

    public LinkedList getEntries() {
        return this.entries;
    }

    /**
     * Returns false only for a null key; otherwise it returns true, whether the entry was replaced
     * or appended.
     */
    public boolean putInt(String key, int value) {
        if (key == null) {
            return false;
        }
        // ret counts the iterator's position so that set can replace the match at the same index,
        // which keeps the insertion order.
        int ret = 0;
        if (this.entries == null) {
            this.entries = new LinkedList();
        }
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            PropertyEntry entry = (PropertyEntry) i.next();
            // Stored entries have non-null keys because every put method here rejects a null key
            // before adding.
            if ((entry instanceof IntProperty) && entry.getKey().equals(key)) {
                // Returning right after set ends the scan, so at most one entry exists for each
                // class and key.
                this.entries.set(ret, new IntProperty(this, key, value));
                return true;
            }
            ret++;
        }

        return this.entries.add(new IntProperty(this, key, value));
    }

    /**
     * Uses the same scan-and-replace as putInt but matches only BooleanProperty entries.
     */
    public boolean putBoolean(String key, boolean value) {
        if (key == null) {
            return false;
        }
        int ret = 0;
        if (this.entries == null) {
            this.entries = new LinkedList();
        }
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            PropertyEntry entry = (PropertyEntry) i.next();
            if ((entry instanceof BooleanProperty) && entry.getKey().equals(key)) {
                this.entries.set(ret, new BooleanProperty(this, key, value));
                return true;
            }
            ret++;
        }

        return this.entries.add(new BooleanProperty(this, key, value));
    }

    /**
     * A null or empty array is refused up front, so entries added here always hold a copy of a
     * non-empty array.
     */
    public boolean putBytes(String key, byte[] value) {
        if ((key == null) || (value == null) || (value.length <= 0)) {
            return false;
        }
        int ret = 0;
        if (this.entries == null) {
            this.entries = new LinkedList();
        }
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            PropertyEntry entry = (PropertyEntry) i.next();
            if ((entry instanceof ByteArrayProperty) && entry.getKey().equals(key)) {
                this.entries.set(ret, new ByteArrayProperty(this, key, value));
                return true;
            }
            ret++;
        }

        // The append is reported as true without checking the result of add.
        this.entries.add(new ByteArrayProperty(this, key, value));
        return true;
    }

    /**
     * Null or empty arrays are refused. The entry copies the array itself but keeps the same
     * String references.
     */
    public boolean putStringArray(String key, String[] values) {
        if ((key == null) || (values == null) || (values.length <= 0)) {
            return false;
        }
        int ret = 0;
        if (this.entries == null) {
            this.entries = new LinkedList();
        }
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            PropertyEntry entry = (PropertyEntry) i.next();
            if ((entry instanceof StringArrayProperty) && entry.getKey().equals(key)) {
                this.entries.set(ret, new StringArrayProperty(this, key, values));
                return true;
            }
            ret++;
        }

        this.entries.add(new StringArrayProperty(this, key, values));
        return true;
    }

    /**
     * A null value is refused, so getString returns either a stored non-null string or the
     * caller's default.
     */
    public boolean putString(String key, String value) {
        if ((key == null) || (value == null)) {
            return false;
        }
        int ret = 0;
        if (this.entries == null) {
            this.entries = new LinkedList();
        }
        for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
            PropertyEntry entry = (PropertyEntry) i.next();
            if ((entry instanceof StringProperty) && entry.getKey().equals(key)) {
                this.entries.set(ret, new StringProperty(this, key, value));
                return true;
            }
            ret++;
        }

        return this.entries.add(new StringProperty(this, key, value));
    }

    /**
     * The second argument is the default, returned for a null key, an empty store or no matching
     * IntProperty. For example, getInt("k", 7) on an empty store gives 7.
     */
    public int getInt(String key, int value) {
        if ((key != null) && (this.entries != null)) {
            for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
                PropertyEntry entry = (PropertyEntry) i.next();
                if ((entry instanceof IntProperty)) {
                    if (entry.getKey().equals(key)) {
                        return ((IntProperty) entry).value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Only StringProperty entries match, so a key stored as an int or an array returns the default
     * here.
     */
    public String getString(String key, String value) {
        if ((key != null) && (this.entries != null)) {
            for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
                PropertyEntry entry = (PropertyEntry) i.next();
                if ((entry instanceof StringProperty) &&
                        (entry.getKey().equals(key))) {
                    return ((StringProperty) entry).value;
                }
            }
        }
        return value;
    }

    /**
     * The default array is returned as is, not cloned, while a stored array is always cloned
     * before it is returned.
     */
    public String[] getStringArray(String key, String[] values) {
        if ((key != null) && (this.entries != null)) {
            for (Iterator i = this.entries.iterator(); i.hasNext(); ) {
                PropertyEntry entry = (PropertyEntry) i.next();
                if ((entry instanceof StringArrayProperty)) {
                    if (entry.getKey().equals(key)) {
                        // value is non-null here because putStringArray refuses null and empty
                        // arrays.
                        return (String[]) ((StringArrayProperty) entry).value.clone();
                    }
                }
            }
        }
        return values;
    }
}
