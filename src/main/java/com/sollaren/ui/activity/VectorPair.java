/*
 * Holds two vectors and returns a fresh empty Vector for either one that is null; items added to
 * that fresh vector are not kept.
 */
package com.sollaren.ui.activity;

import java.util.Vector;

public class VectorPair {
    private Vector primary;
    private Vector secondary;

    public VectorPair(Vector primary, Vector secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public Vector getPrimary() {
        return primary == null ? new Vector() : primary;
    }

    public Vector getSecondary() {
        return secondary == null ? new Vector() : secondary;
    }
}
