/*
 * Listens to the update service for one setup request. Each result event and message is wrapped in
 * a SetupResultHandler and posted to the setup activity's handler, so it is handled in that
 * handler's queue. The progress dialog for the request is kept with it.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.update.UpdateListener;

class SetupUpdateCallback implements UpdateListener {
    final CancellableProgressDialog dialog;
    final SetupSubmitListener submit;

    SetupUpdateCallback(SetupSubmitListener setupSubmitListener, CancellableProgressDialog progressDialog) {
        this.submit = setupSubmitListener;
        this.dialog = progressDialog;
    }

    @Override
    public void onResult(int event, String message) {
        this.submit.activity.handler.post(new SetupResultHandler(this, event, message));
    }
}
