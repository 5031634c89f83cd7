/*
 * Keeps the wrapper it is built with; both callbacks, with or without a Matrix, do nothing.
 */
package com.samsung.spen.a.e;

import android.graphics.Matrix;

import com.samsung.spensdk.control.i;

class p implements i {

    final b_2 a;

    p(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(Matrix matrix) {
    }
}
