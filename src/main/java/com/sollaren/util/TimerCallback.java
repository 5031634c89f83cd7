/*
 * Single-method callback held by TimerEntry; onTick returns a boolean.
 */
package com.sollaren.util;

public interface TimerCallback {
	public boolean onTick();
}
