/*
 * Single callback that receives an int index through onIndexChanged.
 */
package com.samsung.spensdk.control;

public abstract interface IndexListener {
  public abstract void onIndexChanged(int paramInt);
}
