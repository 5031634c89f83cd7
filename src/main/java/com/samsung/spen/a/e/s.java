package com.samsung.spen.a.e;

/**
 * Index events are accepted and ignored.
 */
class s implements com.samsung.spensdk.a.b_2 {

    final b_2 a;

    s(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a(final int index) {
    }

}
