// Stand-in for android-maps-utils' IconGenerator (shrunk name b_2, shrunk members as the app
// calls them): a(View) sets the content, a(Drawable) the background (null for none), a() renders
// both into a bitmap, b()/c() give the anchor (bottom centre) for the marker.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class b_2 {
    private View content;
    private Drawable background;

    public b_2(Context context) {
    }

    public void a(View contentView) {
        content = contentView;
    }

    public void a(Drawable backgroundDrawable) {
        background = backgroundDrawable;
    }

    /** Measures and lays out the content at its own size and draws it over the background. */
    public Bitmap a() {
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
    public float b() {
        return 0.5f;
    }

    /** Vertical anchor: the bottom of the icon. */
    public float c() {
        return 1.0f;
    }
}
