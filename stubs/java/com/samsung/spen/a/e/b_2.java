/*
 * Stand-in for the S Pen SDK's canvas view wrapper (vendor SDK, not served by any registry; shrunk
 * name kept, "CanvasViewWrapper" in the log tags). It holds what the listeners m to v of this
 * package read: the sync flags, the SAMM object list, the app's listeners and the text setting
 * targets. The canvas itself is the SDK's renderer and is not rebuilt; its parts are the interfaces
 * below.
 */
package com.samsung.spen.a.e;

import android.graphics.PointF;

import com.samsung.input.events.TouchEvent;
import com.samsung.sdraw.co;
import com.samsung.spensdk.control.PenEventHandler;
import com.samsung.spensdk.control.StrokeListener;

public class b_2 {

    /** The SAMM object list, by handle. */
    public interface ObjectList {
        TouchEvent a(int handle);
        int b(TouchEvent object);
        void b(TouchEvent object, boolean marked);
        boolean c(TouchEvent object);
        TouchEvent a(TouchEvent object, boolean forward);
        void a();
        void b();
    }

    /** Takes the points and pressures of each stroke drawn. */
    public interface StrokeSink {
        void a(PointF[] points, float[] pressures);
    }

    /** Text style target: visible, colour, alpha, typeface, size, shadow. */
    public interface TextStyle {
        void a(boolean visible);
        void a(int color);
        void b(int alpha);
        void c(int typeface);
        void d(int size);
        void e(int shadow);
    }

    /** Text layout target: font, gravity, index, alignments. */
    public interface TextLayout {
        void a(String fontName);
        void a(int gravity);
        void b(int index);
        void c(int align);
        void d(int align);
    }

    /** Index target. */
    public interface IndexTarget {
        void a(int index);
    }

    /** Object list sync is on. */
    boolean q;
    /** Strokes are offered to z before they are added. */
    boolean p;
    ObjectList I;
    PenEventHandler z;
    StrokeListener A;
    StrokeSink J;
    TextStyle F;
    TextLayout G;
    IndexTarget H;
    co penSettingViewInfo;

    co getPenSettingViewInfo() {
        return penSettingViewInfo;
    }
}
