/*
 * A button that can draw a bitmap icon next to its text, or centred alone when the text is empty.
 * The button handles its own click and long click and reports both to one FieldChangeListener with
 * codes 0 and 5. The text width is measured once in the constructor, and both onDraw and onMeasure
 * rely on that value.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;

public class GradientButton extends Button implements View.OnClickListener, View.OnLongClickListener {


    private FieldChangeListener listener = null;
    public int index = -1;
    private Bitmap icon = null;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private int textWidth;

    public void setFieldChangeListener(FieldChangeListener listener) {
        this.listener = listener;
    }

    public GradientButton(Context ctx, String n, int resId) {
        this(ctx, n, resId,true);
    }
    /**
     * b chooses a FILL_PARENT width when true and WRAP_CONTENT when false; an empty label also
     * gets a 5 dp right margin.
     */
    public GradientButton(Context ctx, String n, int resId,boolean b) {
        super(ctx);
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(b?LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (n.length() == 0) layoutParams.rightMargin = Dialogs.dpToPx(5);
        setLayoutParams(layoutParams);
        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bkgnd_button_selector));


        if (resId > 0)
            icon = ((BitmapDrawable) ctx.getResources().getDrawable(resId)).getBitmap();

        setText(n);

        setClickable(true);
        setLongClickable(true);

        setOnClickListener(this);
        setOnLongClickListener(this);

        Paint paint = getPaint();
        // Measured once here, so a later setText does not update textWidth.
        textWidth = (int) paint.measureText(getText().toString());
    }

    public void onClick(View v) {
        if (listener != null) {
            listener.fieldChanged(this, 0);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (icon != null) {
            int h = getHeight();
            int w = getWidth();
            int top = (h - icon.getHeight()) / 2;
            int left;
            // The icon sits left of the centred text with a 10 dp gap. For example, width 300,
            // text 100 and icon 32 px give (300-100)/2 - 32 = 68 px, less the gap.
            if (textWidth > 0)
                left = (w - textWidth) / 2 - icon.getWidth() - Dialogs.dpToPx(10);
            else
                left = (w - icon.getWidth()) / 2;
            canvas.drawBitmap(icon, left, top, null);
        }
    }

    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.fieldChanged(this, 5);
        }
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An icon-only button takes the icon size plus 24 dp padding on each side, ignoring the
        // parent's measure specs.
        if (textWidth == 0 && icon != null) {
            horizontalPadding = Dialogs.dpToPx(24);
            verticalPadding = Dialogs.dpToPx(24);

            setMeasuredDimension(icon.getWidth() + horizontalPadding * 2, icon.getHeight() + verticalPadding * 2);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
