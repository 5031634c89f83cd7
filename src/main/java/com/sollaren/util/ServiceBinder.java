/*
 * Binder that hands a bound client the UtilityTimerService it was built with.
 */
package com.sollaren.util;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final UtilityTimerService service;

	public ServiceBinder(UtilityTimerService aService) {
		service = aService;
	}
	
	public UtilityTimerService getService() {
		return this.service;
	}
}
