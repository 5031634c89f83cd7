package com.sollaren.ui.activity;

import com.sollaren.ui.ActivityHelper;

/**
 * Closes the forms screen when setting 8 is off; otherwise reapplies setting 4194304 and reloads
 * forms.
 */
class FormsReceiverRunnable implements Runnable {

	final FormsReceiver receiver;
	
	FormsReceiverRunnable(FormsReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (!receiver.activity.prefs.getBoolean(8)) {
			receiver.activity.finish();
		} else {
			ActivityHelper.applySetting(receiver.activity,
					receiver.activity.prefs.getValue(4194304));
			receiver.activity.loadForms();
		}
	}
	
}
