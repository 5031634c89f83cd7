/*
 * Stand-in for an S Pen SDK listener (vendor SDK, not served by any registry; shrunk name kept):
 * mode changes, implemented by com.samsung.spen.a.e.n.
 */
package com.samsung.spensdk.control;

public interface j {

    void a(int mode);
}
