/*
 * Stand-in for the S Pen SDK's canvas fill (vendor SDK, not served by any registry; shrunk name
 * kept): e is the path of its fill image.
 */
package com.samsung.sdraw;

public class bx extends ck {

    public String e;
}
