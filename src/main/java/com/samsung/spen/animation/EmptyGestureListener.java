/*
 * Supplies a gesture listener that ignores every gesture and touch, returning false from each of
 * its three handlers.
 */
package com.samsung.spen.animation;

import com.samsung.common.view.TouchEvent;
import com.samsung.spen.engine.gesture.GestureListener;

class EmptyGestureListener implements GestureListener{

	final AnimationManager owner;
	
	EmptyGestureListener(AnimationManager owner){
		this.owner = owner;
	}

	@Override
	public boolean onGesture(int action, float x, float y, float z,
			int id, long timeThen, long timeNow) {
		return false;
	}

	@Override
	public boolean onTouchDown(TouchEvent event) {
		return false;
	}

	@Override
	public boolean onTouchUp(TouchEvent event) {
		return false;
	}
}
