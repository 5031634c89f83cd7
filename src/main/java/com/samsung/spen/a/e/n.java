/*
 * Holds the wrapper passed in and ignores every mode passed to a.
 */
package com.samsung.spen.a.e;

import com.samsung.spensdk.control.j;

class n implements j {

    final b_2 a;

    n(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a(int mode) {
    }

}
