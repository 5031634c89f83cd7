/*
 * Passes each setting callback on to a.F, a.G or a.H, and does nothing when that target is null.
 * Style, alignment and progress values are first converted through a_2. d instead rebuilds a color
 * from the pen setting info.
 */
package com.samsung.spen.a.e;

import android.text.Layout;

import com.samsung.sdraw.aj;
import com.samsung.sdraw.co;

class o implements aj {

    final b_2 a;

    o(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    @Override
    public void a(boolean visible) {
        if (a.F != null) {
            a.F.a(visible);
        }
    }

    @Override
    public void a(int style) {
        if (a.F != null) {
            int typeface = a_2.f(style);
            a.F.c(typeface);
        }
    }

    @Override
    public void a(String fontName) {
        if (a.G != null) {
            a.G.a(fontName);
        }
    }

    @Override
    public void a(Layout.Alignment alignment) {
        if (a.G != null) {
            int textAlign = a_2.a(alignment);
            a.G.d(textAlign);
        }
    }

    @Override
    public void b(int color) {
        if (a.F != null) {
            a.F.a(color);
        }
    }

    @Override
    public void c(int size) {
        if (a.F != null) {
            a.F.d(size);
        }
    }

    @Override
    public void d(int border) {
        if (a.F != null) {
            // Without info from getPenSettingViewInfo nothing changes, not even a.F.b.
            co info = a.getPenSettingViewInfo();
            if (info == null) {
                return;
            }

            int penColor = info.d();
            int alpha = info.e();
            // a.F.b and a.F.a both get the value from info.e(); for example 0x80 with info.d() of
            // 0x0000FF gives 0x800000FF, a negative int once the value exceeds 127.
            a.F.b(alpha);
            // the alpha goes into the top byte of the color
            a.F.a(alpha << 24 | penColor);
        }
    }

    @Override
    public void e(int shadow) {
        if (a.F != null) {
            a.F.e(shadow);
        }
    }

    @Override
    public void f(int progress) {
        if (a.G != null) {
            int align = a_2.k(progress);
            a.G.c(align);
        }
    }

    @Override
    public void g(int gravity) {
        if (a.G != null) {
            a.G.a(gravity);
        }
    }

    @Override
    public void h(int index) {
        if (a.G != null) {
            a.G.b(index);
        }
    }

    @Override
    public void i(int index) {
        // The only callback here that reaches a.H.
        if (a.H != null) {
            a.H.a(index);
        }
    }

}
