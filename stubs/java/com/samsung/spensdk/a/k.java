/*
 * Stand-in for an S Pen SDK listener type (vendor SDK, not served by any registry; shrunk name
 * kept). com.samsung.spen.a.e.x registers it; no member of it is called.
 */
package com.samsung.spensdk.a;

public interface k {
}
