/*
 * Calls showSignUpDialog with 0 on the SignatureActivity, so that call can be posted as a
 * Runnable.
 */
package com.sollaren.ui.activity;

class SignatureClearRunnable implements Runnable {
	final SignatureActivity activity;

	SignatureClearRunnable(SignatureActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.showSignUpDialog(0);
	}
}
