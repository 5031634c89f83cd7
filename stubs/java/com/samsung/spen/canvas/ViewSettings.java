/*
 * Stand-in for the S Pen SDK's ViewSettings (vendor SDK, not served by any registry). It is the
 * shrunk interface com.samsung.spen.a.e.y under its public name; all members are declared there.
 */
package com.samsung.spen.canvas;

public interface ViewSettings extends com.samsung.spen.a.e.y {
}
