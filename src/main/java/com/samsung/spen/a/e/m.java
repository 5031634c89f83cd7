/*
 * Mirrors canvas object events into the list reached through a.I, then passes each change on to
 * a.z. Apart from a(boolean), the list work runs only while a.q is true and a.I is non-null.
 * Events and list objects are tied by an integer handle, read with d() and written with a(int),
 * and a negative value means no entry exists yet. Insert stores that handle on the event, so the
 * change, delete and reorder callbacks, which fetch by handle, succeed only after it.
 */
package com.samsung.spen.a.e;

import android.util.Log;

import com.samsung.input.events.InputEvent;
import com.samsung.sdraw.bo;
import com.samsung.sdraw.bx;
import com.samsung.sdraw.ck;
import com.samsung.sdraw.dm;

/**
 * <p>
 * Keeps the SAMM object list in step with the objects of the canvas and passes the changes on to the listeners.
 */
class m implements bo {

    /**
     * Container Class
     */
    final b_2 a;

    m(b_2 canvasViewWrapper) {
        a = canvasViewWrapper;
    }

    /**
     * The stroke is converted through a_2.a and passed to a.z.accepts only when a.p is set; with
     * a.p unset, a.z null or a failed conversion, the answer is false.
     */
    @Override
    public boolean a(dm event) {

        if (!a.q) {

            return false;
        }

        if (a.I == null) {

            //No object list
            return false;
        }

        if (a.p) {

            com.samsung.input.events.TouchEvent drawEvent = a_2.a(event);
            if (drawEvent == null) {

                Log.e("CanvasViewWrapper", "Fail to create SObject");
                return false;
            }

            if (!(drawEvent instanceof InputEvent)) {

                return false;
            }

            if (a.z != null) {

                return a.z.accepts((InputEvent)drawEvent);
            }
        }

        return false;
    }

    /**
     * a.J gets the stroke's f and h fields before the a.q and a.I checks, so it hears of dm
     * strokes even when the list step is skipped.
     */
    @Override
    public void a(ck event, boolean canceled, boolean isErased) {

        if (null != a.J) {
            if (event instanceof dm) {
                dm stroke = (dm) event;
                a.J.a(stroke.f, stroke.h);
            }
        }

        if (!a.q) {

            return;
        }

        if (a.I == null) {

            return;
        }

        com.samsung.input.events.TouchEvent drawEvent = null;

        // A negative handle marks a new event, which gets a fresh entry; zero or more means the
        // entry exists and is updated.
        int handle = event.d();
        if (handle < 0) {

            drawEvent = a_2.a(event);
            if (drawEvent == null) {

                Log.e("CanvasViewWrapper", "Fail to create SObject");
                return;
            }

            handle = a.I.b(drawEvent);
            if (handle < 0) {

                // The object could not be added to the list.
                return;
            }

            // Storing the handle lets later callbacks find this entry; without it a repeated
            // insert of the same event would add a second entry, and change or delete would log an
            // unknown object.
            event.a(handle);

            if (event instanceof bx) {

                    ((bx) event).e = drawEvent.c("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY", null);
            }

        } else {

            drawEvent = a.I.a(handle);
            if (drawEvent == null) {

                Log.e("CanvasViewWrapper", "Fail to get SObject");
                return;
            }

            // Three of the four flag combinations mark the entry with b(drawEvent, true); canceled
            // and erased together logs and returns before a.z is told.
            if (!canceled && !isErased) {

                if (event instanceof bx) {

                    // On a plain commit a bx event first refreshes the object's fill through
                    // a_2.a; a failure stops before the list or a.z is touched.
                    if (!a_2.a(event, drawEvent)) {

                        Log.e("CanvasViewWrapper", "Fail to Update SObject Filling");
                        return;
                    }

                    ((bx) event).e = drawEvent.c("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY", null);
                }

                a.I.b(drawEvent, true);

            } else if (canceled && !isErased) {

                a.I.b(drawEvent, true);

            } else if (!canceled && isErased) {

               a.I.b(drawEvent, true);

            } else {
                Log.e("CanvasViewWrapper", "Unexpected Insert.");
                return;
            }
        }

        if (a.z != null) {

            a.z.handleSwap(drawEvent, canceled, isErased);
        }
    }

    /**
     * The event must already hold a handle from an insert; the object is refreshed from it through
     * a_2.a before a.z hears of the change.
     */
    @Override
    public void b(ck event, boolean canceled, boolean isErased) {

        if (!a.q) {

            return;
        }

        if (a.I == null) {

            return;
        }

        int handle = event.d();
        if (handle < 0) {

            Log.e("CanvasViewWrapper", "Unknown object changed");
            return;
        }

        com.samsung.input.events.TouchEvent drawEvent = a.I.a(handle);
        if (drawEvent == null) {

            Log.e("CanvasViewWrapper", "Fail to get SObject");
            return;
        }

        if (!a_2.a(event, drawEvent)) {

            Log.e("CanvasViewWrapper", "Fail to Update SObject List");
            return;
        }

        if (a.z != null) {

            a.z.handleChangeFlagged(drawEvent, canceled, isErased);
        }
    }

    /**
     * The entry is marked with b(drawEvent, false) and, only when isUpdate is true, also passed to
     * a.I.c, whose false result stops the a.z notice; a missing entry returns without a log.
     */
    @Override
    public void a(ck event, boolean canceled, boolean isErased, boolean isUpdate) {

        if (!a.q){

            return;
        }

        if (a.I == null) {

            return;
        }

        int handle = event.d();
        if (handle < 0) {

            Log.e("CanvasViewWrapper", "Unknown object deleted");
            return;
        }

        com.samsung.input.events.TouchEvent drawEvent = a.I.a(handle);
        if (drawEvent == null) {

            return;
        }

        if (!canceled && !isErased) {

            a.I.b(drawEvent, false);

        } else if (canceled && !isErased) {

            a.I.b(drawEvent, false);

        } else if(!canceled && isErased) {

            a.I.b(drawEvent, false);

        } else {
            Log.e("CanvasViewWrapper", "Unexpected Insert.");
            return;
        }

        if (isUpdate && !a.I.c(drawEvent)) {

            Log.e("CanvasViewWrapper", "Fail to Delete SObject List");
            return;
        }

        if (a.z != null) {

            a.z.handleChangeFlaggedTriple(drawEvent, canceled, isErased, isUpdate);
        }
    }

    @Override
    public void a(ck event, boolean forward) {

        if (!a.q) {

            return;
        }

        if (a.I == null) {

            return;
        }

        int handle = event.d();
        if (handle < 0) {

            Log.e("CanvasViewWrapper", "Unknown object selected");
            return;
        }

        com.samsung.input.events.TouchEvent drawEvent = a.I.a(handle);
        if (drawEvent == null) {

            Log.e("CanvasViewWrapper", "Fail to get/create SObject");
            return;
        }

        // a.z and a.A receive the object returned by this reorder call, not the one fetched by
        // handle.
        drawEvent = a.I.a(drawEvent, forward);
        if (drawEvent == null) {

            Log.e("CanvasViewWrapper", "Fail to Update SObject List");
        }

        if (a.z != null) {

            a.z.handleChange(drawEvent, forward);
        }

        if (a.A != null) {

            a.A.onStrokeChanged(drawEvent, forward);
        }
    }

    /**
     * This callback checks neither a.q nor a.I, so a.I must be set before it runs; a.z.setActive
     * gets the same flag.
     */
    @Override
    public void a(boolean clear) {

        if (clear) {

            a.I.a();

        } else {

            a.I.b();
        }

        if (a.z != null) {

            a.z.setActive(clear);
        }
    }

}
