/*
 * Every timer tick, adds 60 to the shared Settings elapsedSeconds while status bit 32 is set, and
 * once the count reaches the interval picked by bits 18 and 19 of dev_options_mask, resets it and
 * requests an update.
 */
package com.sollaren.data;

import com.sollaren.update.UpdateService;
import com.sollaren.util.DebugLog;
import com.sollaren.util.TimerCallback;

class AutoSetupCallback implements TimerCallback {
		
	final Settings setup;
	
	AutoSetupCallback(Settings parent) {
		setup = parent;
	}
	
	@Override
	public boolean onTick() {
		int devOptions = setup.getInt("dev_options_mask");
		int mode = ((devOptions >> 18) & 0x3);
		int interval;
		
		// Interval in hours, negative means never
		switch(mode) {
		case 1: interval = 1; break;
		case 2: interval = -1; break;
		case 3: interval = 12; break;
		default: interval = 4; break;
		}

		interval *= 3600;
		
		if(setup.isStatusSet(32)) {
			setup.elapsedSeconds += 60;	
		}
		
		DebugLog.log(new StringBuffer("AS:I=").append(interval).append(" T=").append(setup.elapsedSeconds).toString());
		
		// Mode 2 gives -3600, so it never fires.
		if(interval > 0 && setup.elapsedSeconds >= interval) {
			setup.elapsedSeconds = 0;
			UpdateService.requestUpdate(1L);
		}
		
		return true;
	}
}
