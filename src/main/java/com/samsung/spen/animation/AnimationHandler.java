/*
 * Runs animation steps from a message loop: each code-1 message makes the owner run one task,
 * counting successes and marking the animation finished on the first failure.
 */
package com.samsung.spen.animation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class AnimationHandler extends Handler{

	final AnimationManager owner;
	
	AnimationHandler(AnimationManager owner){
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what){
		
			case 1:
				if(owner.finished){
					Log.w("AnimationManager",
						  "Skip handler task");
				}else{
					boolean marked = owner.runTask(true);
					if(!marked){
						owner.finished = true;
						Log.w("AnimationManager",
							  "Animation Completed or error occurred. Set TaskNum("
					          + owner.taskNum
					          + ") to "
					          + owner.taskCount);
						// After three successful tasks and then one failure, taskNum and taskCount
						// both end at 3.
						owner.taskNum = owner.taskCount;
					}else{
						++owner.taskCount;
					}
				}
				
				break;
			default:
				break;
		}
		
		super.handleMessage(msg);
	}
}
