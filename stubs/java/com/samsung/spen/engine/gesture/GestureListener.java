/*
 * Stand-in for the S Pen SDK's engine GestureListener (vendor SDK, not served by any registry):
 * the methods that com.samsung.spen.animation.EmptyGestureListener implements.
 */
package com.samsung.spen.engine.gesture;

import com.samsung.common.view.TouchEvent;

public interface GestureListener {

    boolean onGesture(int action, float x, float y, float z, int id, long timeThen, long timeNow);

    boolean onTouchDown(TouchEvent event);

    boolean onTouchUp(TouchEvent event);
}
