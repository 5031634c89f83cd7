// Stand-in for the HTC pen kit's painting listener (the type HtcPaintingView.a(listener) takes;
// its own name is not seen in the app): told each time a stroke has been put on the picture.
package com.htc.painting.engine;

public interface PaintingCallback {
    void onStrokeFinished(HtcPaintingView view);
}
