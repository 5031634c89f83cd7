/*
 * Receives a position result from the position service and posts it to the tracking status
 * activity's handler. PositionResultRunnable then does the dialog and status work there, outside
 * the listener callback.
 */
package com.sollaren.ui.activity;

import com.sollaren.position.PositionFix;
import com.sollaren.position.PositionListener;
import com.sollaren.ui.component.CancellableProgressDialog;

class PositionCallback implements PositionListener
{
    final TrackingStatusClickListener parent;
    final CancellableProgressDialog progressDialog;
    
    PositionCallback(final TrackingStatusClickListener parent, final CancellableProgressDialog progressDialog) {
        this.parent = parent;
        this.progressDialog = progressDialog;
    }
    
    /**
     * The boolean argument is not used; only the fix is passed on.
     */
    public void onPosition(final PositionFix positionFix, final boolean b) {
        this.parent.activity.handler.post(new PositionResultRunnable(this, positionFix));
    }
}
