/*
 * Stand-in for the S Pen SDK's pen settings info (vendor SDK, not served by any registry; shrunk
 * name kept): d() is the pen colour, e() its alpha.
 */
package com.samsung.sdraw;

public class co {

    private int color;
    private int alpha;

    public int d() {
        return color;
    }

    public int e() {
        return alpha;
    }
}
