/*
 * Keeps the wrapper reference; the two touch flags passed to a are ignored.
 */
package com.samsung.spen.a.e;

import com.samsung.spensdk.control.f;

class t implements f {

    final b_2 a;

    t(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a(boolean isTouchWatch, boolean isTouchMode) {
    }

}
