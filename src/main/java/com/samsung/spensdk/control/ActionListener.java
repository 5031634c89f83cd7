/*
 * Callback contract: one plain action notification, and one that carries an int index.
 */
package com.samsung.spensdk.control;

public abstract interface ActionListener {
  public abstract void notifyAction();

  public abstract void notifyActionIndex(int paramInt);
}
