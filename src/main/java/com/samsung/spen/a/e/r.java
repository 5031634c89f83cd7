package com.samsung.spen.a.e;

import com.samsung.spensdk.control.k;

class r implements k {

    final b_2 a;

    r(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }


    @Override
    public void a(final com.samsung.a.a.a_2 filling, final boolean deselected) {
    }
}
