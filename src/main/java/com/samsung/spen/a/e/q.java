/*
 * Implements PenEventHandler with no behavior: accepts answers false for every input event, and
 * the swap, change, flagged and activation notices are all ignored. The wrapper reference is
 * stored but not read here.
 */
package com.samsung.spen.a.e;

import com.samsung.input.events.InputEvent;
import com.samsung.spensdk.control.PenEventHandler;

class q implements PenEventHandler {

    final b_2 a;

    q(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    /**
     * Returning false refuses each event, whatever its content.
     */
    @Override
    public boolean accepts(InputEvent stroke) {

        return false;
    }


    @Override
    public void handleSwap(final com.samsung.input.events.TouchEvent object, final boolean canceled,
                  final boolean isErased) {
    }

    @Override
    public void handleChangeFlagged(com.samsung.input.events.TouchEvent item, boolean deselected,
                  boolean fromScribble) {
    }

    @Override
    public void handleChange(final com.samsung.input.events.TouchEvent object, boolean zOrder) {

    }

    @Override
    public void handleChangeFlaggedTriple(final com.samsung.input.events.TouchEvent object, final boolean deselected,
                  final boolean textColor, final boolean textBox) {
    }

    @Override
    public void setActive(boolean isActive) {
    }

}
