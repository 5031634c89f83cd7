/*
 * Stand-in for an S Pen SDK listener (vendor SDK, not served by any registry; shrunk name kept):
 * hover and mode flags, implemented by com.samsung.spen.a.e.v.
 */
package com.samsung.spensdk.a;

public interface s {

    void a(boolean hovering);

    void b(boolean primarily);

    void c(boolean modeFlag);

    void d(boolean inputHovering);
}
