/*
 * Stand-in for the S Pen SDK's canvas object base (vendor SDK, not served by any registry; shrunk
 * name kept). d() is the handle of the SAMM object it is linked to, negative while unlinked.
 */
package com.samsung.sdraw;

public class ck {

    private int handle = -1;

    public int d() {
        return handle;
    }

    public void a(int handle) {
        this.handle = handle;
    }
}
