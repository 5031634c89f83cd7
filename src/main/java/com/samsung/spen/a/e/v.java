/*
 * Keeps the wrapper and implements the four boolean callbacks of com.samsung.spensdk.a.s as
 * no-ops, ignoring each flag passed.
 */
package com.samsung.spen.a.e;

class v implements com.samsung.spensdk.a.s {

    final b_2 a;

    v(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }


    @Override
    public void a(boolean hovering) {
    }


    @Override
    public void b(boolean primarily) {
    }


    @Override
    public void c(boolean modeFlag) {
    }


    @Override
    public void d(boolean inputHovering) {
    }

}
