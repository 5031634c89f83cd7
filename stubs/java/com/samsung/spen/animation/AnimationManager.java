/*
 * Stand-in for the S Pen SDK's AnimationManager (vendor SDK, not served by any registry): the
 * state that its AnimationHandler reads while it plays the tasks. Playing itself (drawing each
 * task) belongs to the SDK's engine and is not rebuilt: a task only counts as run while tasks
 * remain.
 */
package com.samsung.spen.animation;

public class AnimationManager {

    boolean finished = false;
    int taskNum = 0;
    int taskCount = 0;

    /**
     * Runs the next task; false when there is none left.
     */
    boolean runTask(boolean draw) {
        return taskCount < taskNum;
    }
}
