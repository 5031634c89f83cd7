/*
 * Extended by PenViewApi, and PenViewWrapper forwards two of these calls to its listener.
 */
package com.samsung.spen.view.api;

public interface PenStateCallback {
    void setSpenFlag(boolean check);

    boolean handleAction(int opaque, float px, int py);

    boolean isEnabled();

}
