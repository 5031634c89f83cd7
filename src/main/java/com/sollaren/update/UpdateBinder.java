/*
 * Returned by UpdateService.onBind; getService hands bound clients the service instance.
 */
package com.sollaren.update;

import android.os.Binder;

public class UpdateBinder extends Binder {
    final UpdateService service;

    public UpdateBinder(UpdateService service) {
        this.service = service;
    }

    public UpdateService getService() {
        return service;
    }
}
