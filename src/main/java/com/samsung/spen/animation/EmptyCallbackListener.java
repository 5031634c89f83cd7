/*
 * Supplies a callback listener that reacts to nothing: every query and event method returns false,
 * and the result callback does nothing, so the owning manager reference is its only state.
 */
package com.samsung.spen.animation;

import com.samsung.spen.engine.callback.CallbackListener;
import com.samsung.spensdk.control.Marker;

class EmptyCallbackListener implements CallbackListener{

	final AnimationManager owner;
	
	EmptyCallbackListener(AnimationManager owner){
		this.owner = owner;
	}
	
	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public boolean canRedo() {
		return false;
	}

	/**
	 * Never reports ready, whatever the state of the owning manager.
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean onIndex(int arg0) {
		return false;
	}

	@Override
	public boolean onPan(float arg0) {
		return false;
	}

	/**
	 * Discards the marker it receives.
	 */
	@Override
	public void onResult(Marker arg0) {
		//Do nothing here.
	}

	@Override
	public boolean onRotate(float arg0) {
		return false;
	}

	@Override
	public boolean onScale(float arg0) {
		return false;
	}

	@Override
	public boolean onToggle(boolean arg0) {
		return false;
	}

	@Override
	public boolean onZoomStep(int arg0, float arg1) {
		return false;
	}

	@Override
	public boolean onPageFlip(int arg0, float arg1) {
		return false;
	}

	@Override
	public boolean onPageScroll(int arg0, float arg1) {
		return false;
	}
}
