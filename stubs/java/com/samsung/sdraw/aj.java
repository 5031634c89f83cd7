/*
 * Stand-in for the S Pen SDK's text settings listener (vendor SDK, not served by any registry;
 * shrunk name kept), implemented by com.samsung.spen.a.e.o.
 */
package com.samsung.sdraw;

import android.text.Layout;

public interface aj {

    void a(boolean visible);

    void a(int style);

    void a(String fontName);

    void a(Layout.Alignment alignment);

    void b(int color);

    void c(int size);

    void d(int border);

    void e(int shadow);

    void f(int progress);

    void g(int gravity);

    void h(int index);

    void i(int index);
}
