/*
 * Stand-in for the S Pen SDK's canvas stroke (vendor SDK, not served by any registry; shrunk name
 * kept): its points (f) and their pressures (h).
 */
package com.samsung.sdraw;

import android.graphics.PointF;

public class dm extends ck {

    public PointF[] f;

    public float[] h;
}
