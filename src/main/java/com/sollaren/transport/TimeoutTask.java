/*
 * Fires once from the service's timer and closes its streams, so a stalled read or write fails and
 * that attempt ends.
 */
package com.sollaren.transport;

import android.os.Build;

import com.sollaren.util.DebugLog;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
	final HttpPosterService service;
	
	TimeoutTask(HttpPosterService svc)
	{
		service = svc;
	}
	
	@Override
	public void run()
	{
		try
		{
			DebugLog.log("TX:HTTP timeout -" + Build.MODEL);
			
			service.closeStreams();
		}
		catch(Exception ex) { }
	}
}
