/*
 * Stand-in for the S Pen SDK's converter between canvas objects and SAMM objects (vendor SDK, not
 * served by any registry; shrunk name kept), used by com.samsung.spen.a.e.m and o.
 */
package com.samsung.spen.a.e;

import android.graphics.Typeface;
import android.text.Layout;

import com.samsung.input.events.InputEvent;
import com.samsung.input.events.TouchEvent;
import com.samsung.sdraw.bx;
import com.samsung.sdraw.ck;
import com.samsung.sdraw.dm;

class a_2 {

    static final String FILL_IMAGE_PATH_KEY = "SAMM___LIBRARY___FILL___IMAGE___PATH___KEY";

    /**
     * A new SAMM object for a canvas object: a stroke for a stroke, else a plain object.
     */
    static TouchEvent a(ck object) {
        TouchEvent result = object instanceof dm ? new InputEvent() : new TouchEvent();
        if (!a(object, result)) {
            return null;
        }
        return result;
    }

    /**
     * Copies the canvas object's data into the SAMM object; false when there is nothing to copy
     * from.
     */
    static boolean a(ck object, TouchEvent target) {
        if (object == null || target == null) {
            return false;
        }
        if (object instanceof bx && ((bx) object).e != null) {
            target.putProperty(FILL_IMAGE_PATH_KEY, ((bx) object).e);
        }
        return true;
    }

    /** Canvas text style to Typeface style bits. */
    static int f(int style) {
        return style & Typeface.BOLD_ITALIC;
    }

    /** Layout alignment to the SAMM text alignment (0 left, 1 centre, 2 right). */
    static int a(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_CENTER) {
            return 1;
        }
        return alignment == Layout.Alignment.ALIGN_OPPOSITE ? 2 : 0;
    }

    /** A slider position to an alignment (0 to 2). */
    static int k(int progress) {
        return Math.max(0, Math.min(2, progress));
    }
}
