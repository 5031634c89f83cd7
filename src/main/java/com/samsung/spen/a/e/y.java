package com.samsung.spen.a.e;

import android.graphics.RectF;

/**
 * Settings and listener registration; most boolean setters have a getter under a neighbouring
 * name.
 */
public interface y  {

    void a(com.samsung.spen.a.g.a_2 listener);

    void a(com.samsung.spensdk.a.b_2 listener);

    void a(com.samsung.spensdk.a.f listener);

    void a(com.samsung.spensdk.a.h listener);

    /**
     * The boolean result reports whether the call succeeded.
     */
    boolean a(final float x, final float y, final boolean immediate);

    boolean a(int size, float itemIndex, int resizeType);

    /**
     * Methods with a trailing underscore avoid clashes with same-named methods of the other
     * interfaces combined in x.
     */
    boolean a_(int index);

    void b_(boolean flag);
    void c_(boolean enable);

    void d(boolean isGuideEnabled);
    boolean d_(final boolean autoZoom);
    boolean e(final boolean set);
    void f(boolean mode);

    boolean f_();

    void g(boolean mode);
    boolean g_();

    void h(boolean shadow);
    boolean h_();

    void i(boolean antiAlias);
    boolean i_();

    /**
     * j() returns a flag while j(boolean) sets a mode; the shared name does not tie them together.
     */
    boolean j();
    void j(boolean mode);

    int j_();

    void k(boolean strokeCap);
    boolean k_();

    void l(boolean locked);
    boolean l();

    boolean l_();

    void m(boolean enable);
    boolean m();

    com.samsung.spen.c.b_2 m_();
    boolean n();

    public com.samsung.spen.c.c_2 n_();

    float o();

    com.samsung.spen.c.a_2 o_();

    /**
     * Returns a rectangle in floating-point coordinates.
     */
    RectF p();

    boolean q();
    boolean r();
    boolean s();

}
