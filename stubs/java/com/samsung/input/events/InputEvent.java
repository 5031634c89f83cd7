/*
 * Stand-in for the S Pen SDK's SAMM stroke object (vendor SDK, not served by any registry; shrunk
 * name com.samsung.a.a.d_2).
 */
package com.samsung.input.events;

public class InputEvent extends TouchEvent {
}
