/*
 * Supplies a pen state callback that never reports enabled, handles no action and ignores the pen
 * flag.
 */
package com.samsung.spen.animation;

import com.samsung.spen.view.api.PenStateCallback;

class EmptyModeListener implements PenStateCallback{

	final AnimationManager owner;
	
	EmptyModeListener(AnimationManager owner){
		this.owner = owner;
	}
	
	@Override
	public void setSpenFlag(boolean arg0) {
		//Do nothing here.
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean handleAction(int action, float x, int y) {
		return false;
	}

}
