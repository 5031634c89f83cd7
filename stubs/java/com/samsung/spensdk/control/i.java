/*
 * Stand-in for an S Pen SDK listener (vendor SDK, not served by any registry; shrunk name kept),
 * implemented by com.samsung.spen.a.e.p.
 */
package com.samsung.spensdk.control;

import android.graphics.Matrix;

public interface i {

    void a();

    void a(Matrix matrix);
}
