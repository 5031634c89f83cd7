/*
 * Stand-in for an S Pen SDK canvas interface (vendor SDK, not served by any registry; shrunk name
 * kept) that com.samsung.spen.a.e.x extends; none of its members is called.
 */
package com.samsung.spen.a.e;

public interface aa {
}
