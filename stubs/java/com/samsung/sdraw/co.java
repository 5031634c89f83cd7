/*
 * Stand-in for the S Pen SDK's pen settings info (vendor SDK, not served by any registry; shrunk
 * name kept): d() is the pen colour, e() its alpha.
 */
package com.samsung.sdraw;

public class co {

    private final int color;
    private final int alpha;

    public co(int color, int alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    public int d() {
        return color;
    }

    public int e() {
        return alpha;
    }
}
