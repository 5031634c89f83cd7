/*
 * Keeps the wrapper; both a overloads, with and without coordinates, do nothing.
 */
package com.samsung.spen.a.e;

import com.samsung.spensdk.control.h;

class u implements h {

    final b_2 a;

    u(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a(float x, float y) {
    }

    @Override
    public void a() {
    }

}
