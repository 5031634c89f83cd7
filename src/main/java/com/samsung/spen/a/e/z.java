/*
 * Declares seven operations that take touch events, flags, coordinates and pen values; one of them
 * returns a byte array.
 */
package com.samsung.spen.a.e;

public interface z {

    boolean a(com.samsung.input.events.TouchEvent object);

    boolean a(com.samsung.input.events.TouchEvent info, boolean selected);

    void a_(boolean isEnabled);

    boolean a_(int event, float x, float y, float maxGray, int color, long timeDiff, long oldTime);

    void d_();

    byte[] e_();

    boolean a(int x, int y);
}
