/*
 * Contract for a pen input handler: a boolean filter over any InputEvent, several TouchEvent
 * callbacks that differ in how many boolean flags they take, and an on/off switch.
 */
package com.samsung.spensdk.control;

import com.samsung.input.events.InputEvent;
import com.samsung.input.events.TouchEvent;

public abstract interface PenEventHandler {
  /**
   * Takes the broader InputEvent type, while each handle method takes a TouchEvent.
   */
  public abstract boolean accepts(InputEvent paramInputEvent);

  public abstract void handleChange(TouchEvent paramTouchEvent, boolean paramBoolean);

  public abstract void handleChangeFlagged(TouchEvent paramTouchEvent, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void handleChangeFlaggedTriple(TouchEvent paramTouchEvent, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  public abstract void handleSwap(TouchEvent paramTouchEvent, boolean paramBoolean1, boolean paramBoolean2);

  public abstract void setActive(boolean paramBoolean);
}
