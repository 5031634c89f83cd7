/*
 * One entry of the engine's 255-slot pool. It starts with state 0, id -1 and flags 0.
 */
package com.samsung.image.cache;

public class EngineSlot {
    private int state;
    private int id;
    private int flags;
    final AnimationEngine owner;

    public EngineSlot(AnimationEngine parent) {
        this.owner = parent;
        this.state = 0;
        this.id = -1;
        this.flags = 0;
    }
}
