// Stand-in for the HTC pen kit's PenMenu (shrunk members as the app calls them): the pen menu
// view tied to an HtcPaintingView. a(boolean) shows or hides it (it then shows a sample of the
// current pen), a() opens the Tools list of pens, setEraserMode switches the view's eraser,
// a(int, KeyEvent) lets BACK close an open menu, b()/c()/d() pause, resume and destroy,
// a(Bundle)/b(Bundle) save and restore the pen.
package com.htc.painting.penmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.htc.painting.engine.HtcPaintingView;

public class PenMenu extends View {
    private static final String[] PEN_NAMES = {"Thin black", "Thick black", "Thin red", "Thick red", "Thin blue", "Thick blue"};
    private static final int[] PEN_COLORS = {Color.BLACK, Color.BLACK, Color.RED, Color.RED, Color.BLUE, Color.BLUE};
    private static final float[] PEN_WIDTHS = {4f, 12f, 4f, 12f, 4f, 12f};

    private HtcPaintingView paintingView;
    private boolean open;
    private boolean eraser;
    private AlertDialog toolsDialog;
    private final Paint samplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setPaintingView(HtcPaintingView view) {
        paintingView = view;
        if (view != null)
            view.setEraserMode(eraser);
    }

    /** Shows or hides the menu. */
    public void a(boolean show) {
        open = show;
        setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    public void setEraserMode(boolean on) {
        eraser = on;
        if (paintingView != null)
            paintingView.setEraserMode(on);
    }

    /** BACK closes an open menu and is consumed; other keys go on to the activity. */
    public boolean a(int keyCode, KeyEvent event) {
        if (!open || keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        if (event.getAction() == KeyEvent.ACTION_UP)
            a(false);
        return true;
    }

    /** Opens the Tools list; picking a pen sets the painting view's colour and width. */
    public void a() {
        if (paintingView == null)
            return;
        toolsDialog = new AlertDialog.Builder(getContext())
                .setTitle("Tools")
                .setItems(PEN_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPen(PEN_COLORS[which], PEN_WIDTHS[which]);
                    }
                })
                .create();
        toolsDialog.show();
    }

    private void setPen(int color, float width) {
        if (paintingView != null) {
            paintingView.getEngine().setColor(color);
            paintingView.getEngine().setStrokeWidth(width);
        }
        setEraserMode(false);
        invalidate();
    }

    /** Pause: an open Tools list is closed. */
    public void b() {
        if (toolsDialog != null && toolsDialog.isShowing())
            toolsDialog.dismiss();
        toolsDialog = null;
    }

    /** Resume: the pen state is given to the painting view again. */
    public void c() {
        if (paintingView != null)
            paintingView.setEraserMode(eraser);
    }

    /** Destroy: lets go of the dialog and the painting view. */
    public void d() {
        b();
        paintingView = null;
    }

    public void a(Bundle outState) {
        outState.putBoolean("htc_pen_eraser", eraser);
        if (paintingView != null) {
            outState.putInt("htc_pen_color", paintingView.getEngine().getColor());
            outState.putFloat("htc_pen_width", paintingView.getEngine().getStrokeWidth());
        }
    }

    public void b(Bundle savedState) {
        if (paintingView != null && savedState.containsKey("htc_pen_color"))
            setPen(savedState.getInt("htc_pen_color"), savedState.getFloat("htc_pen_width"));
        setEraserMode(savedState.getBoolean("htc_pen_eraser", false));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!open || paintingView == null)
            return;
        // A sample line of the current pen across the middle.
        samplePaint.setColor(eraser ? Color.LTGRAY : paintingView.getEngine().getColor());
        samplePaint.setStrokeWidth(paintingView.getEngine().getStrokeWidth());
        canvas.drawLine(getWidth() * 0.1f, getHeight() / 2f, getWidth() * 0.9f, getHeight() / 2f, samplePaint);
    }
}
