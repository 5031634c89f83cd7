/*
 * Stand-in for an S Pen SDK listener (vendor SDK, not served by any registry; shrunk name kept),
 * implemented by com.samsung.spen.a.e.u.
 */
package com.samsung.spensdk.control;

public interface h {

    void a(float x, float y);

    void a();
}
