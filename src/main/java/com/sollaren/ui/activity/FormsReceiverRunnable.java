/*
 * Deferred work of FormsReceiver: it closes the forms screen when settings flag 8 is off;
 * otherwise it reapplies window flags and reloads the forms.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.Dialogs;

class FormsReceiverRunnable implements Runnable {

	final FormsReceiver receiver;
	
	FormsReceiverRunnable(FormsReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (!receiver.activity.settings.isCmwEnabled(8)) {
			receiver.activity.finish();
		} else {
			Dialogs.applyWindowFlags(receiver.activity,
					receiver.activity.settings.isDevOptionEnabled(4194304));
			receiver.activity.loadForms();
		}
	}
	
}
