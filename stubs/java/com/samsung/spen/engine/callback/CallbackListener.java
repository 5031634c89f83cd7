/*
 * Stand-in for the S Pen SDK's engine CallbackListener (vendor SDK, not served by any registry):
 * the methods that com.samsung.spen.animation.EmptyCallbackListener implements.
 */
package com.samsung.spen.engine.callback;

import com.samsung.spensdk.control.Marker;

public interface CallbackListener {

    boolean canUndo();

    boolean canRedo();

    boolean isReady();

    boolean onIndex(int index);

    boolean onPan(float value);

    void onResult(Marker marker);

    boolean onRotate(float angle);

    boolean onScale(float scale);

    boolean onToggle(boolean on);

    boolean onZoomStep(int step, float value);

    boolean onPageFlip(int page, float value);

    boolean onPageScroll(int page, float value);
}
