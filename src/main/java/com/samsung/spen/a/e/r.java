package com.samsung.spen.a.e;

import com.samsung.spensdk.control.StrokeListener;

class r implements StrokeListener {

    final b_2 a;

    r(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }


    @Override
    public void onStrokeChanged(final com.samsung.input.events.TouchEvent filling, final boolean deselected) {
    }
}
