/*
 * Stores the wrapper and leaves every index change unhandled.
 */
package com.samsung.spen.a.e;

class s implements com.samsung.spensdk.control.IndexListener {

    final b_2 a;

    s(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void onIndexChanged(final int index) {
    }

}
