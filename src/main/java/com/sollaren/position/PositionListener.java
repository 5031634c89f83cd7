/*
 * One-shot callback, invoked once on the service worker thread, then dropped.
 */
package com.sollaren.position;

public interface PositionListener
{
    void onPosition(PositionFix position, boolean highPriority);
}
