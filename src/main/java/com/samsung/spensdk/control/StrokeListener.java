/*
 * Single callback that receives a TouchEvent together with one boolean flag.
 */
package com.samsung.spensdk.control;

import com.samsung.input.events.TouchEvent;

public abstract interface StrokeListener {
  public abstract void onStrokeChanged(TouchEvent paramTouchEvent, boolean paramBoolean);
}
