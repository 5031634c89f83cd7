/*
 * Local binder returned from onBind that hands bound clients the running service object, so they
 * can call its methods directly.
 */
package com.sollaren.position;

import android.os.Binder;

public class PositionBinder extends Binder
{
    final PositionManagerService service;

    public PositionBinder(PositionManagerService manager)
    {
        super();
        this.service = manager;
    }

    public PositionManagerService getService()
    {
        return service;
    }
}
