// Stand-in for android-maps-utils' IconGenerator: setContentView(View) sets the content,
// setBackground(Drawable) the background (null for none), makeIcon() renders both into a bitmap,
// getAnchorU()/getAnchorV() give the anchor (bottom centre) for the marker.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {
    private View content;
    private Drawable background;

    /**
     * Context is ignored; the library's generator starts with a speech-bubble background, this one
     * with none.
     */
    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
        content = contentView;
    }

    public void setBackground(Drawable backgroundDrawable) {
        background = backgroundDrawable;
    }

    /** Measures and lays out the content at its own size and draws it over the background. */
    public Bitmap makeIcon() {
        int width = 1, height = 1;
        if (content != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(unspecified, unspecified);
            width = Math.max(1, content.getMeasuredWidth());
            height = Math.max(1, content.getMeasuredHeight());
            content.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        if (content != null)
            content.draw(canvas);
        return bitmap;
    }

    /** Horizontal anchor: the middle of the icon. */
    public float getAnchorU() {
        return 0.5f;
    }

    /** Vertical anchor: the bottom of the icon. */
    public float getAnchorV() {
        return 1.0f;
    }
}
