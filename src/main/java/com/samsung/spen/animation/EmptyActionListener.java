/*
 * Supplies an action listener that ignores every action and index notice, holding its manager only
 * as a reference.
 */
package com.samsung.spen.animation;

import com.samsung.spensdk.control.ActionListener;

class EmptyActionListener implements ActionListener{

	final AnimationManager owner;
	
	EmptyActionListener(AnimationManager owner){
		this.owner = owner;
	}

	@Override
	public void notifyAction() {
		//Do nothing here.
	}

	@Override
	public void notifyActionIndex(int arg0) {
		//Do nothing here.
	}
}
