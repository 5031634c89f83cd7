// Stand-in for the HTC pen kit's static pen-event helper (shrunk names com.htc.a.a_2 a/b/c):
// a(event) tells a pen event from a finger one, b(event) gives the button action (30 pressed,
// 31 released, 0 none), c(event) which part acted (40 the tip, 41 the menu button, 42 the eraser).
package com.htc.a;

import android.view.MotionEvent;

public final class a_2 {
    public static final int ACTION_PRESS = 30;
    public static final int ACTION_RELEASE = 31;
    public static final int TIP = 40;
    public static final int MENU_BUTTON = 41;
    public static final int ERASER = 42;

    public static boolean a(MotionEvent event) {
        int tool = event.getToolType(0);
        return tool == MotionEvent.TOOL_TYPE_STYLUS || tool == MotionEvent.TOOL_TYPE_ERASER;
    }

    public static int b(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                return ACTION_PRESS;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_BUTTON_RELEASE:
            case MotionEvent.ACTION_CANCEL:
                return ACTION_RELEASE;
            default:
                return 0;
        }
    }

    public static int c(MotionEvent event) {
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
            return ERASER;
        if ((event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0
                || event.getActionButton() == MotionEvent.BUTTON_STYLUS_PRIMARY)
            return MENU_BUTTON;
        return TIP;
    }
}
