/*
 * Callback pair: one method reports an enabled state, the other an int level.
 */
package com.samsung.spensdk.control;

public abstract interface ToggleListener {
  public abstract void onEnabledChanged(boolean paramBoolean);

  public abstract void onLevelChanged(int paramInt);
}
