/*
 * Read-only status queries, all answered by PenViewWrapper's listener.
 */
package com.samsung.spen.view.api;

public interface PenStatusProvider {

    boolean isReady();

    int  getMode();

    boolean isActive();


}
