// Stand-in for the HTC pen kit's HtcPaintingView (shrunk members as the app calls them): a View
// that draws the strokes of a pen (or, after a(true), a finger) on a bitmap laid over its
// background, with the painting engine plug-in registered through a(int[], h[]).
// a(listener) is told of each finished stroke; a() releases the bitmap.
package com.htc.painting.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HtcPaintingView extends View {
    private boolean fingerInput;
    private PaintingCallback listener;
    private h engine = new h();
    private boolean eraser;
    private Bitmap layer;
    private Canvas layerCanvas;
    private Path stroke;

    public HtcPaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets finger touches draw too (otherwise only a pen draws). */
    public void a(boolean allowFinger) {
        fingerInput = allowFinger;
    }

    public void a(PaintingCallback paintingListener) {
        listener = paintingListener;
    }

    /** Registers the engine plug-ins under their ids; the first becomes the one that draws. */
    public void a(int[] ids, h[] plugins) {
        if (plugins.length > 0 && plugins[0] != null)
            engine = plugins[0];
    }

    public h getEngine() {
        return engine;
    }

    public void setEraserMode(boolean on) {
        eraser = on;
    }

    /** Releases the drawing bitmap. */
    public void a() {
        if (layer != null)
            layer.recycle();
        layer = null;
        layerCanvas = null;
        stroke = null;
        listener = null;
    }

    @Override
    protected void onSizeChanged(int w, int hgt, int oldw, int oldh) {
        super.onSizeChanged(w, hgt, oldw, oldh);
        if (w <= 0 || hgt <= 0)
            return;
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        // Strokes already drawn are kept across a size change.
        if (old != null) {
            layerCanvas.drawBitmap(old, 0, 0, null);
            old.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || layerCanvas == null)
            return false;
        int tool = event.getToolType(0);
        boolean pen = tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER;
        if (!pen && !fingerInput)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new Path();
                stroke.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke == null)
                    return false;
                for (int n = 0; n < event.getHistorySize(); n++)
                    stroke.lineTo(event.getHistoricalX(n), event.getHistoricalY(n));
                stroke.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (stroke == null)
                    return false;
                stroke.lineTo(x, y);
                engine.drawStroke(layerCanvas, stroke, eraser || tool == MotionEvent.TOOL_TYPE_ERASER);
                stroke = null;
                if (listener != null)
                    listener.onStrokeFinished(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer != null)
            canvas.drawBitmap(layer, 0, 0, null);
        // The stroke being drawn shows before it is put on the bitmap.
        if (stroke != null && !eraser)
            engine.drawStroke(canvas, stroke, false);
    }
}
