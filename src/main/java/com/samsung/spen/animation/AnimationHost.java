package com.samsung.spen.animation;

import com.samsung.common.view.Animator;
import com.samsung.spen.engine.callback.CallbackListener;
import com.samsung.spen.engine.gesture.GestureListener;
import com.samsung.spen.view.api.PenStateCallback;
import com.samsung.spensdk.control.ActionListener;

/**
 * Lets the animation package swap listeners on a view without depending on its concrete type.
 */
public interface AnimationHost {
	
	/**
	 * Return animator object to current host.
	 * @return instance of animator.
	 */
	Animator getAnimator();
	
	/**
	 * Set mode listener to current host.
	 * @param listener
	 */
	void setModeListener(PenStateCallback listener);
	
	/**
	 * Set new callback listener to current animator.
	 * @param listener
	 */
	void setCallbackListener(CallbackListener listener);
	
	/**
	 * Set new action listener to current animator.
	 * @param listener
	 */
	void setActionListener(ActionListener listener);
	
	/**
	 * Set new gesture listener to current animator.
	 * @param listener
	 */
	void setGestureListener(GestureListener listener);
	
	/**
	 * Get viewport width of current animator.
	 * @return width of current animator.
	 */
	int getWidth();
	
	/**
	 * Get viewport height of current animator.
	 * @return height of current animator.
	 */
	int getHeight();
}
