/*
 * Stand-in for the S Pen SDK's PenEvent listener type (vendor SDK, not served by any registry).
 * The com.samsung.* files use it as a type only.
 */
package com.samsung.spen.view.event;

public interface PenEvent {
}
