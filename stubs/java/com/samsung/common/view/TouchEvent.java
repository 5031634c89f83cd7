/*
 * Stand-in for the S Pen SDK's gesture touch event (vendor SDK, not served by any registry). The
 * com.samsung.* files use it as a type only.
 */
package com.samsung.common.view;

public class TouchEvent {
}
