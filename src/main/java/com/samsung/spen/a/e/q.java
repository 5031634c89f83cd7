package com.samsung.spen.a.e;

import com.samsung.a.a.d_2;
import com.samsung.spensdk.control.l;

/**
 * Empty listener: every event is accepted and ignored.
 */
class q implements l {

    final b_2 a;

    q(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    /**
     * Returning false leaves the stroke unhandled, so drawing goes on as usual.
     */
    @Override
    public boolean a(d_2 stroke) {

        return false;
    }


    @Override
    public void b(final com.samsung.a.a.a_2 object, final boolean canceled,
                  final boolean isErased) {
    }

    @Override
    public void a(com.samsung.a.a.a_2 item, boolean deselected,
                  boolean fromScribble) {
    }

    @Override
    public void a(final com.samsung.a.a.a_2 object, boolean zOrder) {

    }

    @Override
    public void a(final com.samsung.a.a.a_2 object, final boolean deselected,
                  final boolean textColor, final boolean textBox) {
    }

    @Override
    public void a(boolean isActive) {
    }

}
