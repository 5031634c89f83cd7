/*
 * Stand-in for the S Pen SDK's canvas object listener (vendor SDK, not served by any registry;
 * shrunk name kept), implemented by com.samsung.spen.a.e.m.
 */
package com.samsung.sdraw;

public interface bo {

    /** A stroke is about to be added; true when it is handled. */
    boolean a(dm stroke);

    /** An object was inserted. */
    void a(ck object, boolean canceled, boolean isErased);

    /** An object changed. */
    void b(ck object, boolean canceled, boolean isErased);

    /** An object was removed. */
    void a(ck object, boolean canceled, boolean isErased, boolean isUpdate);

    /** An object was selected or moved in z-order. */
    void a(ck object, boolean forward);

    /** All objects were removed. */
    void a(boolean clear);
}
