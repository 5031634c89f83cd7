/*
 * Hands a bound client the HttpPosterService instance this binder was built with.
 */
package com.sollaren.transport;

import android.os.Binder;

public class LocalBinder extends Binder
{
	final HttpPosterService service;
	
    public LocalBinder(HttpPosterService svc)
    {
        service = svc;
    }
    
    public HttpPosterService getService()
    {
        return service;
    }
}
