// Stand-in for the HTC pen kit's painting engine base class (shrunk name h): a plug-in of
// HtcPaintingView that puts a stroke on the view's bitmap with its pen (colour and width), or
// clears it away in eraser mode.
package com.htc.painting.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class h {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public h() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6f);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    /** Draws the stroke; in eraser mode it clears what lies under it. */
    public void drawStroke(Canvas canvas, Path stroke, boolean eraser) {
        paint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        canvas.drawPath(stroke, paint);
        paint.setXfermode(null);
    }
}
