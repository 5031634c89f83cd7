/*
 * Stand-in for an S Pen SDK listener (vendor SDK, not served by any registry; shrunk name kept):
 * touch mode changes, implemented by com.samsung.spen.a.e.t.
 */
package com.samsung.spensdk.control;

public interface f {

    void a(boolean isTouchWatch, boolean isTouchMode);
}
