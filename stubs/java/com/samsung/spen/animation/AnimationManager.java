/*
 * Stand-in for the S Pen SDK's AnimationManager (vendor SDK, not served by any registry). It owns
 * the handler that plays the tasks and the empty listeners it puts on the host while it plays.
 * Playing itself (drawing each task) belongs to the SDK's engine and is not rebuilt: a task only
 * counts as run while tasks remain.
 */
package com.samsung.spen.animation;

public class AnimationManager {

    boolean finished = false;
    int taskNum = 0;
    int taskCount = 0;
    final AnimationHandler handler = new AnimationHandler(this);

    /**
     * Silences the host's listeners while taskNum tasks are played, one per message to handler.
     */
    public AnimationManager(AnimationHost host, int taskNum) {
        this.taskNum = taskNum;
        host.setModeListener(new EmptyModeListener(this));
        host.setCallbackListener(new EmptyCallbackListener(this));
        host.setActionListener(new EmptyActionListener(this));
        host.setGestureListener(new EmptyGestureListener(this));
    }

    /**
     * Runs the next task; false when there is none left.
     */
    boolean runTask(boolean draw) {
        return taskCount < taskNum;
    }
}
